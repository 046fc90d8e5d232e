package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the transfer engine (plain, text line endings...) of the session's next transfer.
 */
public class ContextRequest extends AbstractEvent {

    private Responder responder;

    public ContextRequest(Session session) {
        super(session);
    }

    public Responder getResponder() {
        return responder;
    }

    public void setResponder(Responder responder) {
        Assert.notNull(responder);
        this.responder = responder;
        setHandled();
    }

    public ContextRequest submit() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ContextHandler) handler).forwardRequest(this);
    }
}
