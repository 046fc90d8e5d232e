package com.elrorio.inet;

public class ListRequest {
    private Object requestId;
    private Object path;
    private Session session;

    public Session getSession() {
        return session;
    }

    public Object getPath() {
        return path;
    }

    public Object getRequestId() {
        return requestId;
    }

    public void setHandled() {
    }
}
