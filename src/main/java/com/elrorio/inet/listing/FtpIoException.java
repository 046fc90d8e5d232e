package com.elrorio.inet.listing;

/**
 * A control connection of an FTP client that failed to send or read.
 */
public class FtpIoException extends ProtocolException {

    public FtpIoException() {
    }

    public FtpIoException(String message) {
        super(message);
    }

    public FtpIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
