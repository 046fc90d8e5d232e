package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the domain registry to drop a domain deleted by the management client.
 */
public class DomainDeleteRequest extends AbstractDomainEvent {


    public DomainDeleteRequest(EventContext context, Domain domain) {
        super(domain);
    }

    public DomainDeleteRequest execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainDeleteRequest event);
    }
}
