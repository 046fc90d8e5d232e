package com.elrorio.inet.http;

/**
 * A protocol line an HTTP connection sent or read.
 */
public class DebugEvent extends java.util.EventObject {

    private final String message;

    public DebugEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
