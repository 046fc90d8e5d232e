package com.elrorio.inet.mft.transport.web.multipart;

/**
 * Thrown when a multipart request can't be read (too large, broken).
 */
public class MultipartException extends Exception {
    public MultipartException(String message, Throwable cause) {
        super(message, cause);
    }
}
