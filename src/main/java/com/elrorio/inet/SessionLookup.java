package com.elrorio.inet;

/**
 * Gives a new channel of an SSH connection its local number.
 */
public class SessionLookup {
    private static final Object LAST = new Object();

    private final Session session;
    private long id;

    public SessionLookup(Session session) {
        this.session = session;
    }

    public SessionLookup find() {
        synchronized (session) {
            Long last = (Long) session.getAttribute(LAST);
            id = last == null ? 0 : last + 1;
            session.setAttribute(LAST, id);
        }
        return this;
    }

    public long getId() {
        return id;
    }
}
