package com.elrorio.inet.imap;

/**
 * A response line the IMAP server sent.
 */
public class ResponseEvent extends java.util.EventObject {

    private final String response;

    public ResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
