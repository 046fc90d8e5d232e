package com.elrorio.inet.http;

/**
 * A status message of an HTTP connection.
 */
public class MessageEvent extends java.util.EventObject {

    private final String message;

    public MessageEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
