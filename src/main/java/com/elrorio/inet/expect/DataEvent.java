package com.elrorio.inet.expect;

import java.util.EventObject;

/**
 * Text a {@link ConnectionSession} read from the remote shell.
 */
public class DataEvent extends EventObject {

    private final String text;

    public DataEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
