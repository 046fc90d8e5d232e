package com.elrorio.inet.listing;

/**
 * A failure of an FTP exchange: a refused command, a reply that cannot be read or a broken connection.
 */
public class ProtocolException extends Exception {

    public ProtocolException() {
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
