package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in each domain when a management client disconnects.
 */
public class ManagerDisconnectedEvent extends AbstractDomainEvent {

    private final String host;

    public ManagerDisconnectedEvent(EventContext context, String host) {
        super(context);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public ManagerDisconnectedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServerEventListener) handler).handleManagerDisconnected(this);
    }
}
