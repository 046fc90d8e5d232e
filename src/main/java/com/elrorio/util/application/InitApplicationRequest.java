package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Fired by the application on its context once its services are created: handlers load their data; a handler's error stops the application. */
public class InitApplicationRequest extends AbstractRequest {

    public InitApplicationRequest(EventContext context) {
        super(context);
    }

    public InitApplicationRequest fire() throws RequestException {
        iterateHandlers();
        assertNoErrors();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(InitApplicationRequest request);
    }
}
