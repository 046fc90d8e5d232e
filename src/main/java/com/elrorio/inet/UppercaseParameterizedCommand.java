package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UppercaseParameterizedCommand extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String key;
    private final String value;

    public UppercaseParameterizedCommand(Session session, String key, String value) {
        super(session);
        Assert.notNull(key);
        Assert.notNull(value);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return key + " " + value;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((Configurable) handler).handleTokenRequest(this);
    }
}
