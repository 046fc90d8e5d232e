package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that a session starts.
 */
public class SessionOpenedEvent extends AbstractEvent {

    private final Session session;

    public SessionOpenedEvent(Session session) {
        super(session);
        Assert.notNull(session);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ConnectionStateHandler) handler).handle(this);
    }
}
