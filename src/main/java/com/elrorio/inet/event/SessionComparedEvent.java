package com.elrorio.inet.event;

public class SessionComparedEvent {
    private Object detail;
    private Object value;
    private Object source;

    public Object getSource() {
        return source;
    }

    public Object getValue() {
        return value;
    }

    public Object getDetail() {
        return detail;
    }
}
