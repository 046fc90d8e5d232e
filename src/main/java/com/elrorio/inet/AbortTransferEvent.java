package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Asks that the session's running transfer stop.
 */
public class AbortTransferEvent extends AbstractEvent {

    public AbortTransferEvent(Session session) {
        super(session);
    }

    public void setHandled() {
        super.setHandled();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((AbortTransferHandler) handler).handleAbortTransfer(this);
    }
}
