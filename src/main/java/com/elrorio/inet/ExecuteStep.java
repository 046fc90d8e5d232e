package com.elrorio.inet;

public class ExecuteStep {
    private SessionState sessionState;
    private Session session;

    public ExecuteStep(Session session, SessionState sessionState) {
        this.session = session;
        this.sessionState = sessionState;
    }

    public void execute() {
    }
}
