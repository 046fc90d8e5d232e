package com.elrorio.inet.event;

public class SessionStatusEvent {
    private Object value;
    private Object source;

    public Object getSource() {
        return source;
    }

    public Object getValue() {
        return value;
    }
}
