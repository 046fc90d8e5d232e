package com.elrorio.inet.event;

public class SessionStatusEvent {
    private String value;
    private Object source;

    public SessionStatusEvent(Object source, String value) {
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
