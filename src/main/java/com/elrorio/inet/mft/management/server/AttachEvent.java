package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when it is added to the domain registry: the server-wide services set themselves up in it.
 */
public class AttachEvent extends AbstractDomainEvent {


    public AttachEvent(EventContext context, Domain domain) {
        super(domain);
    }

    public AttachEvent execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((HttpsRestartListener) handler).handle(this);
    }
}
