package com.elrorio.inet.imap;

/**
 * A failure of the IMAP client: a refused command or a broken connection.
 */
public class ImapException extends Exception {

    public static boolean flag;

    public ImapException() {
    }

    public ImapException(String message) {
        super(message);
    }

    public ImapException(String message, Throwable cause) {
        super(message, cause);
    }
}
