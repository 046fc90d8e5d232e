package com.elrorio.inet.client;

/**
 * A request the SFTP server answered with a failure status.
 */
public class StatusException extends ProtocolException {

    public StatusException() {
    }

    public StatusException(String message) {
        super(message);
    }

    public StatusException(String message, Throwable cause) {
        super(message, cause);
    }
}
