package com.elrorio.inet;

public class LogoutEvent {
    private Session session;

    public LogoutEvent(Session session) {
        this.session = session;
    }

    public void fire() {
    }
}
