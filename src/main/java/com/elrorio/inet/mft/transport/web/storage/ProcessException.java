package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

/**
 * Thrown when a web request can't be processed: carries the key of the error message shown to
 * the user.
 */
public class ProcessException extends Exception {
    private final String errorKey;

    public ProcessException(String errorKey, String message) {
        super(message);
        this.errorKey = errorKey;
    }

    public void setupResult(ResponseResult result) {
        result.setErrorKey(errorKey);
    }
}
