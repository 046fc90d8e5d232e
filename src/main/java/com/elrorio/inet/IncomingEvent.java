package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the session's protocol handler to write a message to the peer.
 */
public class IncomingEvent extends AbstractEvent {

    private final Session session;
    private final PendingMessage message;

    public IncomingEvent(Session session, PendingMessage message) {
        super(session);
        Assert.notNull(session);
        Assert.notNull(message);
        this.session = session;
        this.message = message;
    }

    public Session getSession() {
        return session;
    }

    public PendingMessage getMessage() {
        return message;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Lets the first handler that writes the message do so.
     */
    public void fire() {
        for (EventContext context = getContext(); context != null && !isHandled(); context = context.getEnclosedContext()) {
            for (Object handler : context.getHandlers(getClass())) {
                accept((EventHandler) handler);
                if (isHandled()) break;
            }
        }
    }

    protected void accept(EventHandler handler) {
        ((SessionEventHandler) handler).handle(this);
    }
}
