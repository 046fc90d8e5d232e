package com.elrorio.inet.event;

/** A file transferred: its name (value), the remote directory (detail), its size in bytes (status) and the time the client gives with it (info). */
public class SessionSymlinkEvent {
    private long info;
    private long status;
    private String detail;
    private String value;
    private Object source;

    public SessionSymlinkEvent(Object source, String value, String detail, long status, long info) {
        this.source = source;
        this.value = value;
        this.detail = detail;
        this.status = status;
        this.info = info;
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

    public long getStatus() {
        return status;
    }

    public long getInfo() {
        return info;
    }
}
