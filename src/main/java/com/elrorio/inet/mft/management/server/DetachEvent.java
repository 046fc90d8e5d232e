package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when it leaves the domain registry.
 */
public class DetachEvent extends AbstractDomainEvent {


    public DetachEvent(EventContext context, Domain domain) {
        super(domain);
    }

    public DetachEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountsQueryHandler) handler).handle(this);
    }
}
