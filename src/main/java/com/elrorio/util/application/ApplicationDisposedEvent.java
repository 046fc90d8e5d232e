package com.elrorio.util.application;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Fired by the application on its context when it is disposed (at shutdown). */
public class ApplicationDisposedEvent extends AbstractEvent {

    public ApplicationDisposedEvent(EventContext context) {
        super(context);
    }

    public ApplicationDisposedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ApplicationDisposedEvent event);
    }
}
