package com.elrorio.inet.imap;

/**
 * The IMAP client disconnected.
 */
public class DisconnectEvent extends java.util.EventObject {

    private final String message;

    public DisconnectEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
