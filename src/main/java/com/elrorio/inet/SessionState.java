package com.elrorio.inet;

public class SessionState {
    private Object size;
    private Object endPosition;
    private Object offset;
    private Object position;

    public void put(String text, Object value) {
    }

    public Object getPosition() {
        return position;
    }

    public Object getOffset() {
        return offset;
    }

    public Object getEndPosition() {
        return endPosition;
    }

    public Object getSize() {
        return size;
    }

    public void destroy() {
    }

    public Object get(String text) {
        return null;
    }
}
