package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in an application's context when the application is disposed of.
 */
public class DisposeRequest extends AbstractEvent {
    public DisposeRequest(EventContext context) {
        super(context);
    }

    /** Lets the handlers bound for it in its context (and the enclosing ones) handle it. */
    public void raise() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link DisposeRequest}. */
    public interface Handler extends EventHandler {
        void handle(DisposeRequest event);
    }
}
