package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session's protocol handler to read the next message from the peer.
 */
public class InboundMessageEvent extends AbstractEvent {

    private final Session session;
    private PendingMessage message;

    public InboundMessageEvent(Session session) {
        super(session);
        Assert.notNull(session);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public PendingMessage getMessage() {
        return message;
    }

    public void setMessage(PendingMessage message) {
        Assert.notNull(message);
        this.message = message;
        setHandled();
    }

    /**
     * Lets the first handler that reads a message do so.
     */
    public InboundMessageEvent read() throws HandleException {
        for (EventContext context = getContext(); context != null && !isHandled(); context = context.getEnclosedContext()) {
            for (Object handler : context.getHandlers(getClass())) {
                accept((EventHandler) handler);
                if (isHandled()) break;
            }
        }
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SessionEventListener) handler).handle(this);
    }
}
