package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A command line that no codec of the session recognises.
 */
public final class UnknownCommandEvent extends PendingMessage {

    private final String command;
    private final String parameters;

    public UnknownCommandEvent(Session session, String command, String parameters) {
        super(session);
        Assert.notNull(command);
        Assert.notNull(parameters);
        this.command = command;
        this.parameters = parameters;
    }

    public String getCommand() {
        return command;
    }

    public String getName() {
        return command;
    }

    public String getParametersString() {
        return parameters;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((UnknownCommandHandler) handler).handleUnknownCommand(this);
    }
}
