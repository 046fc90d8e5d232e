package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in each domain when a management client connects (logged by the audit log).
 */
public class ManagerConnectedEvent extends AbstractDomainEvent {

    private final String host;

    public ManagerConnectedEvent(EventContext context, String host) {
        super(context);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public ManagerConnectedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServerEventListener) handler).handleManagerConnected(this);
    }
}
