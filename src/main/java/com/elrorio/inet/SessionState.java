package com.elrorio.inet;

public class SessionState {
    private long size;
    private long endPosition;
    private long offset;
    private long position;

    public void put(String text, Object value) {
    }

    public long getPosition() {
        return position;
    }

    public long getOffset() {
        return offset;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public long getSize() {
        return size;
    }

    public void destroy() {
    }

    public Object get(String text) {
        return null;
    }
}
