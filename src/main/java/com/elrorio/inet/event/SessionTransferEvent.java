package com.elrorio.inet.event;

public class SessionTransferEvent {
    private long info;
    private long status;
    private String detail;
    private String value;
    private Object source;

    /**
     * @param value the file's name
     * @param detail where it goes
     * @param status the bytes transferred so far
     * @param info the file's length (-1: not known)
     */
    public SessionTransferEvent(Object source, String value, String detail, long status, long info) {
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
