package com.elrorio.inet.event;

public class SessionTransferEvent {
    private Object info;
    private Object status;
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

    public Object getStatus() {
        return status;
    }

    public Object getInfo() {
        return info;
    }
}
