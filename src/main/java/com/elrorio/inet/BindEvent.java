package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a service's context when a session starts, so that the service's handlers bind
 * themselves in the session.
 */
public class BindEvent extends AbstractEvent {

    private final Session session;

    public BindEvent(EventContext context, Session session) {
        super(context);
        Assert.notNull(session);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /** Binds the session with the handlers of the context that accepted it (a management listener's or a transport's). */
    public void fire() {
        iterateOwnHandlers();
    }

    protected void accept(EventHandler handler) {
        ((MessageHandler) handler).handle(this);
    }
}
