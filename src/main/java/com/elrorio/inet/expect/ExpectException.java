package com.elrorio.inet.expect;

/**
 * A failure of an automated shell session: connecting, sending, or a pattern that cannot be used.
 */
public class ExpectException extends Exception {

    public ExpectException() {
    }

    public ExpectException(String message) {
        super(message);
    }

    public ExpectException(String message, Throwable cause) {
        super(message, cause);
    }
}
