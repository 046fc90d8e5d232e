package com.elrorio.inet;

public class DisconnectEvent {
    private Session session;

    public Session getSession() {
        return session;
    }
}
