package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when its address access rules have changed.
 */
public class IPAccessRulesUpdatedEvent extends AbstractDomainEvent {

    private final IPAccessRule[] rules;

    public IPAccessRulesUpdatedEvent(EventContext context, IPAccessRule[] rules) {
        super(context);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public IPAccessRulesUpdatedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IpEventListener) handler).handle(this);
    }
}
