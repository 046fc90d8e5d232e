package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A command of a session with one key argument, for {@link ParameterizedCommandListener}s.
 */
public class ParameterizedCommand extends PendingMessage {
    private final String key;

    public ParameterizedCommand(Session session, String key) {
        super(session);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return key;
    }

    protected void accept(EventHandler handler) {
        ((ParameterizedCommandListener) handler).onShortList(this);
    }
}
