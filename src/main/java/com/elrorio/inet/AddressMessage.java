package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class AddressMessage extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    public AddressMessage(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link AddressMessage}. */
    public interface Handler extends EventHandler {
        void handle(AddressMessage message);
    }
}
