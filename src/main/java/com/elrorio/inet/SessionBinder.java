package com.elrorio.inet;

public class SessionBinder {
    private Session session;

    public SessionBinder(Session session) {
        this.session = session;
    }

    public void bind() {
    }
}
