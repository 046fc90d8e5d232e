package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The SSH message that tells the client its sign-in succeeded (USERAUTH_SUCCESS, no payload).
 */
public class EmptyRequest extends PendingMessage {
    public EmptyRequest(Session session) {
        super(session);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
    }
}
