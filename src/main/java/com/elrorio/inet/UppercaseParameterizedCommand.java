package com.elrorio.inet;

public class UppercaseParameterizedCommand extends PendingMessage {
    private String key;
    private Object value;
    private String text;
    private Session session;

    public UppercaseParameterizedCommand(Session session, String text, Object value) {
        this.session = session;
        this.text = text;
        this.value = value;
    }

    public Session getSession() {
        return session;
    }

    public String getKey() {
        return key;
    }

    public void setHandled() {
    }

    public Object getValue() {
        return value;
    }
}
