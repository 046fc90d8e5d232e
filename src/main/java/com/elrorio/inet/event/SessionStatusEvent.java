package com.elrorio.inet.event;

public class SessionStatusEvent {
    private String value;
    private Object source;

    public Object getSource() {
        return source;
    }

    public String getValue() {
        return value;
    }
}
