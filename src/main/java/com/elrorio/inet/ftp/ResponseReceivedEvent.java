package com.elrorio.inet.ftp;

/**
 * A reply the SMTP server sent.
 */
public class ResponseReceivedEvent extends java.util.EventObject {

    private final String response;

    public ResponseReceivedEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
