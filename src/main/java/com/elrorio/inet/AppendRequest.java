package com.elrorio.inet;

public class AppendRequest {
    private Object attributes;
    private Object index;
    private Object path;
    private Session session;

    public Session getSession() {
        return session;
    }

    public Object getPath() {
        return path;
    }

    public Object getIndex() {
        return index;
    }

    public void setHandled() {
    }

    public Object getAttributes() {
        return attributes;
    }
}
