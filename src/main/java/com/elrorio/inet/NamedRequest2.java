package com.elrorio.inet;

public class NamedRequest2 extends PendingMessage {
    private Object value;
    private String text;
    private Session session;

    public NamedRequest2(Session session, String text) {
        this.session = session;
        this.text = text;
    }

    public Object getValue() {
        return value;
    }

    public Session getSession() {
        return session;
    }

    public void setHandled() {
    }
}
