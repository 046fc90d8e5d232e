package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the protocol handlers bound in a channel's pipeline to take its session for a protocol version
 * (the client's, or a lower one where none takes that); one of them must.
 */
public class RouteRequest implements Request<RouteRequestProcessor> {
    private final Session session;
    private final int channelId;

    public RouteRequest(Session session, int channelId) {
        Assert.notNull(session);
        this.session = session;
        this.channelId = channelId;
    }

    public Session getSession() {
        return session;
    }

    /** The protocol version asked for. */
    public int getChannelId() {
        return channelId;
    }

    public boolean accept(RouteRequestProcessor handler, EventContext context) throws Request.RequestException {
        return handler.process(this, context);
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String toString() {
        return String.valueOf(channelId);
    }
}
