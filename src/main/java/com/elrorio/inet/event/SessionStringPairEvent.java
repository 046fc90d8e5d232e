package com.elrorio.inet.event;

public class SessionStringPairEvent {
    private Object value;
    private Object detail;
    private Object source;

    public Object getSource() {
        return source;
    }

    public Object getDetail() {
        return detail;
    }

    public Object getValue() {
        return value;
    }
}
