package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * A message of a session's protocol: read from the peer and processed by the handlers bound
 * in the session for its class, or sent to the peer.
 */
public abstract class PendingMessage extends AbstractEvent {

    private static long lastId;

    protected long id;
    protected final Session session;

    protected PendingMessage(Session session) {
        this(session, nextId());
    }

    protected PendingMessage(Session session, long id) {
        super(session);
        Assert.notNull(session);
        this.session = session;
        this.id = id;
    }

    private static synchronized long nextId() {
        return ++lastId;
    }

    /** Numbers the message as the reply or request it belongs to. */
    public void setSequenceNo(long id) {
        this.id = id;
    }

    public Session getSession() {
        return session;
    }

    public long getId() {
        return id;
    }

    public abstract String getName();

    public abstract String getParametersString();

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Lets the handlers bound for this message's class handle it.
     */
    public void fire() {
        iterateHandlers();
    }

    /**
     * Processes a message read from the peer.
     */
    public void process() {
        fire();
    }

    /**
     * Sends the message to the peer.
     */
    public void send() {
        new IncomingEvent(session, this).fire();
    }

    /**
     * @return how many of a data length's bytes a log line shows
     */
    protected int displayLength(int length) {
        return Math.min(length, 64);
    }

    public String toString() {
        return getName() + " " + getParametersString();
    }
}
