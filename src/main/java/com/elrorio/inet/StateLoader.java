package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Finds a channel of an SSH connection by its local number.
 */
public class StateLoader {
    private final Session session;
    private final long id;
    private SessionState state;

    public StateLoader(Session session, long id) {
        this.session = session;
        this.id = id;
    }

    /** @throws HandleException where the connection has no such channel */
    public StateLoader load() {
        synchronized (SessionState.class) {
            state = SessionState.channels(session).get(id);
        }
        if (state == null) throw new HandleException(null); // no channel of that number
        return this;
    }

    public SessionState getState() {
        return state;
    }
}
