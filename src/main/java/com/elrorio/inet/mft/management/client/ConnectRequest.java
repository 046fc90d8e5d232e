package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the manager client to connect and sign in to the server; fails where no session came of it.
 */
public final class ConnectRequest extends AbstractEvent {

    private Session session;

    public ConnectRequest(EventContext context) {
        super(context);
    }

    public ConnectRequest raise() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        Assert.notNull(session);
        this.session = session;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((UploadLimitListener) handler).connect(this);
    }
}
