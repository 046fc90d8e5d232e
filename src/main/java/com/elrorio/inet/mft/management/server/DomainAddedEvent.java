package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain once it is set up with its services.
 */
public class DomainAddedEvent extends AbstractDomainEvent {


    public DomainAddedEvent(EventContext context, Domain domain) {
        super(domain);
    }

    public DomainAddedEvent execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DomainAddedHandler) handler).handle(this);
    }
}
