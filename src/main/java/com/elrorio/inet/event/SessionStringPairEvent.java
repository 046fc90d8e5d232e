package com.elrorio.inet.event;

public class SessionStringPairEvent {
    private String value;
    private String detail;
    private Object source;

    public Object getSource() {
        return source;
    }

    public String getDetail() {
        return detail;
    }

    public String getValue() {
        return value;
    }
}
