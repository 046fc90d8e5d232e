package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a service's context once the service is disposed of.
 */
public class ServiceDisposedEvent extends AbstractEvent {
    public ServiceDisposedEvent(EventContext context) {
        super(context);
    }

    /** Lets the handlers bound for it in its context (and the enclosing ones) handle it. */
    public void dispatch() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link ServiceDisposedEvent}. */
    public interface Handler extends EventHandler {
        void handle(ServiceDisposedEvent event);
    }
}
