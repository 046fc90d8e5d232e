package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextHeader extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String text;

    public TextHeader(Session session, String text) {
        super(session);
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return text;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link TextHeader}. */
    public interface Handler extends EventHandler {
        void handle(TextHeader message);
    }
}
