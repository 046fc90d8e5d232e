package com.elrorio.inet;

public class ConnectEvent2 {
    private Session session;

    public Session getSession() {
        return session;
    }

    public void setHandled() {
    }
}
