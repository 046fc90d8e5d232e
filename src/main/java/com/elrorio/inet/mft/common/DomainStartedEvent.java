package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when it is started.
 */
public class DomainStartedEvent extends AbstractDomainEvent {

    public DomainStartedEvent(Domain domain) {
        super(domain);
    }

    public DomainStartedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainStartedEvent event);
    }
}
