package com.elrorio.inet;

public class NoPayloadMessage extends PendingMessage {
    private Session session;

    public NoPayloadMessage(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public void setHandled() {
    }
}
