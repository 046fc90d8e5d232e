package com.elrorio.inet;

public class PathRequest extends PendingMessage {
    private Object path;
    private String argument;
    private String text;
    private Session session;

    public PathRequest(Session session, String text) {
        this.session = session;
        this.text = text;
    }

    public Session getSession() {
        return session;
    }

    public String getArgument() {
        return argument;
    }

    public void setHandled() {
    }

    public Object getPath() {
        return path;
    }
}
