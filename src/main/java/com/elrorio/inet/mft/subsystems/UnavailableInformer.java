package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;

/**
 * Tells the listener of a domain event service that a domain is no longer available.
 */
class UnavailableInformer extends UnaryProcedure<EventContext> {
    private final DomainEventService service;

    UnavailableInformer(DomainEventService service) {
        Assert.notNull(service);
        this.service = service;
    }

    public void evaluate(EventContext domain) {
        service.getListener().onDomainUnavailable(service, domain);
    }
}
