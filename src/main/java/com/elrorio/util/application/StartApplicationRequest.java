package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Fired by the application on its context when it starts: handlers start their work; a handler's error stops the application. */
public class StartApplicationRequest extends AbstractRequest {

    public StartApplicationRequest(EventContext context) {
        super(context);
    }

    public StartApplicationRequest fire() throws RequestException {
        iterateHandlers();
        assertNoErrors();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StartApplicationRequest request);
    }
}
