package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when an address has been blocked after too many failed sign-ins.
 */
public class IPBlockedEvent extends AbstractDomainEvent {

    private final String address;

    public IPBlockedEvent(EventContext context, String address) {
        super(context);
        this.address = address;
    }

    public String getIP() {
        return address;
    }

    public IPBlockedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SecurityEventListener) handler).handle(this);
    }
}
