package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;

/**
 * Tells the listener of a domain event service that a domain is available.
 */
class AvailableInformer extends UnaryProcedure<EventContext> {
    private final DomainEventService service;

    AvailableInformer(DomainEventService service) {
        Assert.notNull(service);
        this.service = service;
    }

    public void evaluate(EventContext domain) {
        service.getListener().onDomainAvailable(service, domain);
    }
}
