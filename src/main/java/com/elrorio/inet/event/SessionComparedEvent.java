package com.elrorio.inet.event;

public class SessionComparedEvent {
    private String detail;
    private String value;
    private Object source;

    public Object getSource() {
        return source;
    }

    public String getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }
}
