package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session's handlers to open the conversation with the peer (greeting, sign-in).
 */
public class RequestContext2 extends AbstractEvent {

    private final Session session;

    public RequestContext2(Session session) {
        super(session);
        Assert.notNull(session);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public void setHandled() {
        super.setHandled();
    }

    public void run() throws HandleException {
        iterateHandlers();
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((ConnectionEventHandler) handler).handle(this);
    }
}
