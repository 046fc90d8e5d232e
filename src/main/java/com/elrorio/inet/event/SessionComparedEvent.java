package com.elrorio.inet.event;

/** A folder removed on the server: its name (value) and the directory it was in (detail). */
public class SessionComparedEvent {
    private String detail;
    private String value;
    private Object source;

    public SessionComparedEvent(Object source, String value, String detail) {
        this.source = source;
        this.value = value;
        this.detail = detail;
    }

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
