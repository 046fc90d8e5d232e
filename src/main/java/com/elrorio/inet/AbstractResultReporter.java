package com.elrorio.inet;

public abstract class AbstractResultReporter {
    public void handle(BindEvent bindEvent) {
    }

    protected void reportSuccess(Session session, long value) {
    }

    protected void reportFailure(Session session, long value, Throwable throwable) {
    }

    protected void runHandlers(Session session, EventHandler2[] eventHandler2s) {
    }
}
