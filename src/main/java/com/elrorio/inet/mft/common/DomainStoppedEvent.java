package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when it is stopped.
 */
public class DomainStoppedEvent extends AbstractDomainEvent {

    public DomainStoppedEvent(Domain domain) {
        super(domain);
    }

    public DomainStoppedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainStoppedEvent event);
    }
}
