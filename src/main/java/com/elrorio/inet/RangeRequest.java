package com.elrorio.inet;

public class RangeRequest extends PendingMessage {
    private Object end;
    private Object begin;
    private Object path;
    private Object value2;
    private Object value;
    private String text;
    private Session session;

    public RangeRequest(Session session, String text, Object value, Object value2) {
        this.session = session;
        this.text = text;
        this.value = value;
        this.value2 = value2;
    }

    public Object getPath() {
        return path;
    }

    public Object getBegin() {
        return begin;
    }

    public Object getEnd() {
        return end;
    }
}
