package com.elrorio.inet.mft.management.server;

/**
 * The answer of a service factory that failed to create a service (it carries the cause).
 */
public class ErrorResponse extends Exception {

    public ErrorResponse(Throwable cause) {
        super(cause);
    }

    public ErrorResponse(String message) {
        super(message);
    }
}
