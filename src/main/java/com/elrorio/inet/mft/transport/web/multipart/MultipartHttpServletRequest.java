package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A multipart request: its form fields are its parameters, its files are kept by field name.
 */
public interface MultipartHttpServletRequest extends HttpServletRequest {
    Map<String, MultipartFile[]> getFileMap();
}
