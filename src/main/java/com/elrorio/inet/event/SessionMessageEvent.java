package com.elrorio.inet.event;

public class SessionMessageEvent {
    private String value;
    private Object source;

    public SessionMessageEvent(Object source, String value) {
        this.source = source;
        this.value = value;
    }

    public Object getSource() {
        return source;
    }

    public String getValue() {
        return value;
    }
}
