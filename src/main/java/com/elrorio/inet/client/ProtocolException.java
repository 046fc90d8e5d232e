package com.elrorio.inet.client;

/**
 * A failure of an SFTP exchange: a refused request, a reply that cannot be read or a broken connection.
 */
public class ProtocolException extends java.io.IOException {

    public ProtocolException() {
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The failure that caused this one, or null. */
    public Throwable getFailure() {
        return getCause();
    }

    /** The exception that caused this one, or null. */
    public Exception getException() {
        return getCause() instanceof Exception ? (Exception) getCause() : null;
    }
}
