package com.elrorio.inet.ftp;

/**
 * A failure of the SMTP client: connecting, a refused command or a broken connection.
 */
public class FtpException extends Exception {

    public FtpException() {
    }

    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
