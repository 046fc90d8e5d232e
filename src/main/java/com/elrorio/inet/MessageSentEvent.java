package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that a message went to the peer.
 */
public class MessageSentEvent extends AbstractEvent {

    private final Session session;
    private final PendingMessage message;

    public MessageSentEvent(Session session, PendingMessage message) {
        super(session);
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

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ChannelEventListener) handler).handle(this);
    }
}
