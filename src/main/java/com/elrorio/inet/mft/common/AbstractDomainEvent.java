package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

/**
 * An event raised in a domain's context (it reaches the handlers bound in the domain, then
 * those of the application).
 */
public abstract class AbstractDomainEvent extends AbstractEvent {

    protected AbstractDomainEvent(EventContext domain) {
        super(domain);
    }

    /** @return the domain the event was raised in */
    public Domain getDomain() {
        return (Domain) super.getContext();
    }

    public String getDomainName() {
        return getDomain().getName();
    }

    @Override
    public Domain getContext() {
        return getDomain();
    }
}
