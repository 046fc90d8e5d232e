package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Checks the input of a web message and records an error key in the result when it is wrong.
 */
public interface Validator {
    void validate(WebMsg message, ResponseResult result);
}
