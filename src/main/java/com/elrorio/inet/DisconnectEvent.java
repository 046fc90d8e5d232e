package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the transport of a session that the session ends.
 */
public class DisconnectEvent extends AbstractEvent {
    private final Session session;

    public DisconnectEvent(Session session) {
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
        ((CloseHandler) handler).onDisconnect(this);
    }
}
