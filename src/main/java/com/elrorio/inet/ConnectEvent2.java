package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the transport of a session to start a key exchange (a re-key) unless one runs.
 */
public class ConnectEvent2 extends AbstractEvent {
    private final Session session;

    public ConnectEvent2(Session session) {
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
        ((InboundEventHandler) handler).onConnect(this);
    }
}
