package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A command the server recognises and takes no action for.
 */
public final class UnsupportedCommandEvent extends PendingMessage {

    private final String argument;

    public UnsupportedCommandEvent(Session session, String argument) {
        super(session);
        Assert.notNull(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return ParameterCommandCodec.NAME;
    }

    public String getParametersString() {
        return argument;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((UnsupportedCommandHandler) handler).handleUnsupportedCommand(this);
    }
}
