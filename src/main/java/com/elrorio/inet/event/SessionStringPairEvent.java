package com.elrorio.inet.event;

/** A file deleted on the server: its name (value) and the directory it was in (detail). */
public class SessionStringPairEvent {
    private String value;
    private String detail;
    private Object source;

    public SessionStringPairEvent(Object source, String value, String detail) {
        this.source = source;
        this.value = value;
        this.detail = detail;
    }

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
