package com.elrorio.inet.event;

public class SessionHostEvent {
    private String value;
    private Object source;

    public SessionHostEvent(Object source, String value) {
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
