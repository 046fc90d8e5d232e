package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a service's context when the service stops (its sessions end).
 */
public class ContextStopEvent extends AbstractEvent {
    public ContextStopEvent(EventContext context) {
        super(context);
    }

    /** Lets the handlers bound for it in its context (and the enclosing ones) handle it. */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link ContextStopEvent}. */
    public interface Handler extends EventHandler {
        void handle(ContextStopEvent event);
    }
}
