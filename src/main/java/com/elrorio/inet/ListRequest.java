package com.elrorio.inet;

public class ListRequest {
    private long requestId;
    private String path;
    private Session session;

    public Session getSession() {
        return session;
    }

    public String getPath() {
        return path;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setHandled() {
    }
}
