package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that a session ends.
 */
public class SessionEvent extends AbstractEvent {

    private final Session session;

    public SessionEvent(EventContext context, Session session) {
        super(context);
        Assert.notNull(session);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public void setHandled() {
        super.setHandled();
    }

    public void fire() {
        iterateHandlers();
    }

    public void dispatch() {
        iterateHandlers();
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((TransferTask) handler).handle(this);
    }
}
