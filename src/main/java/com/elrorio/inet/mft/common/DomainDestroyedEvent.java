package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when it is destroyed.
 */
public class DomainDestroyedEvent extends AbstractDomainEvent {

    public DomainDestroyedEvent(Domain domain) {
        super(domain);
    }

    public DomainDestroyedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainDestroyedEvent event);
    }
}
