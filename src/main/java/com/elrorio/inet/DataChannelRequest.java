package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the data connection the peer set up for the session's next transfer.
 */
public class DataChannelRequest extends AbstractEvent {

    private DataConnectionAccessor channel;

    public DataChannelRequest(Session session) {
        super(session);
    }

    public DataConnectionAccessor getChannel() {
        return channel;
    }

    public void setChannel(DataConnectionAccessor channel) {
        Assert.notNull(channel);
        this.channel = channel;
        setHandled();
    }

    public DataChannelRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DataChannelRequestHandler) handler).handle(this);
    }
}
