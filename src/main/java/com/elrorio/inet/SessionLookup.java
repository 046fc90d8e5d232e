package com.elrorio.inet;

public class SessionLookup {
    private Session session;

    public SessionLookup(Session session) {
        this.session = session;
    }

    public Object find() {
        return null;
    }
}
