package com.elrorio;

/**
 * Thrown when a remote session cannot be made or an operation on it fails.
 */
public class ProcessingException extends Exception {

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
