package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringMessage extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String value;

    public StringMessage(Session session, String value) {
        super(session);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return value;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link StringMessage}. */
    public interface Handler extends EventHandler {
        void handle(StringMessage message);
    }
}
