package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathRequest extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String argument;

    public PathRequest(Session session, String argument) {
        super(session);
        Assert.notNull(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return argument;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((PasswordRequestHandler) handler).handlePasswordRequest(this);
    }
}
