package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a session when its user signs out.
 */
public class LogoutEvent extends AbstractEvent {
    public LogoutEvent(EventContext context) {
        super(context);
    }

    /** Lets the handlers bound for it in its context (and the enclosing ones) handle it. */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link LogoutEvent}. */
    public interface Handler extends EventHandler {
        void handle(LogoutEvent event);
    }
}
