package com.elrorio.inet.event;

public class SessionTransferEvent {
    private long info;
    private long status;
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

    public long getStatus() {
        return status;
    }

    public long getInfo() {
        return info;
    }
}
