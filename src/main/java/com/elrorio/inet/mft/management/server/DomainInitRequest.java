package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised when a domain is about to be set up (before its services are created).
 */
public class DomainInitRequest extends AbstractEvent {


    public DomainInitRequest(EventContext context) {
        super(context);
    }

    public DomainInitRequest execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainInitRequest event);
    }
}
