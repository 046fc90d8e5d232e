package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the manager client for the session of its open connection to the server.
 */
public final class ClientContextHolder extends AbstractEvent {

    public static boolean debugMode;

    private Session session;

    public ClientContextHolder(EventContext context) {
        super(context);
    }

    public ClientContextHolder getClient() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public Session getSession() throws HandleException {
        if (session == null) getClient();
        return session;
    }

    public void setSession(Session session) {
        Assert.notNull(session);
        this.session = session;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConnectionListener) handler).sendConnectionStatus(this);
    }
}
