package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class SessionKeyMessage extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final byte[] input;
    private final byte[] output;

    public SessionKeyMessage(Session session, byte[] input, byte[] output) {
        super(session);
        Assert.notNull(input);
        Assert.notNull(output);
        this.input = input;
        this.output = output;
    }

    public byte[] getInput() {
        return input;
    }

    public byte[] getOutput() {
        return output;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return String.valueOf(input) + " " + String.valueOf(output);
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
    }
}
