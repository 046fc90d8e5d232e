package com.elrorio.inet;

public abstract class AbstractSessionHandler {
    public void registerHandlers(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void execute(Session session, long value) {
    }
}
