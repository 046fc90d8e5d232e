package com.elrorio.inet;

/**
 * Registers a new channel in its SSH connection under its local number.
 */
public class ExecuteStep {
    private final Session session;
    private final SessionState state;

    public ExecuteStep(Session session, SessionState state) {
        this.session = session;
        this.state = state;
    }

    public void execute() {
        synchronized (SessionState.class) {
            SessionState.channels(session).put(state.getOffset(), state);
        }
    }
}
