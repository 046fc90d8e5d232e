package com.elrorio.inet;

public class AppendRequest {
    private Object attributes;
    private long index;
    private String path;
    private Session session;

    public Session getSession() {
        return session;
    }

    public String getPath() {
        return path;
    }

    public long getIndex() {
        return index;
    }

    public void setHandled() {
    }

    public Object getAttributes() {
        return attributes;
    }
}
