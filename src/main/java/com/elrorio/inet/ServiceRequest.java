package com.elrorio.inet;

public class ServiceRequest extends PendingMessage {
    private Object password;
    private Object username;
    private String text2;
    private String text;
    private Session session;

    public ServiceRequest(Session session, String text, String text2) {
        this.session = session;
        this.text = text;
        this.text2 = text2;
    }

    public Object getUsername() {
        return username;
    }

    public Object getPassword() {
        return password;
    }

    public Session getSession() {
        return session;
    }

    public void setHandled() {
    }
}
