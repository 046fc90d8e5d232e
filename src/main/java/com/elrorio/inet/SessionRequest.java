package com.elrorio.inet;

public abstract class SessionRequest {
    private Session session;

    public SessionRequest(Session session) {
        this.session = session;
    }

    public void setHandled() {
    }

    public void iterateHandlers() {
    }

    public void assertHandled() {
    }
}
