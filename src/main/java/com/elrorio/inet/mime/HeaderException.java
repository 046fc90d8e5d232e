package com.elrorio.inet.mime;

/**
 * A MIME header or part that cannot be built, encoded or parsed.
 */
public class HeaderException extends Exception {

    public HeaderException() {
    }

    public HeaderException(String message) {
        super(message);
    }

    public HeaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
