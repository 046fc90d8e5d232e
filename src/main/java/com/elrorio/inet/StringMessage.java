package com.elrorio.inet;

public class StringMessage extends PendingMessage {
    private Object value;
    private String text;
    private Session session;

    public StringMessage(Session session, String text) {
        this.session = session;
        this.text = text;
    }

    public Object getValue() {
        return value;
    }
}
