package com.elrorio.inet.pop3;

/**
 * A status reply the POP3 server sent.
 */
public class PopStatusEvent extends java.util.EventObject {

    private final String response;

    public PopStatusEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
