package com.elrorio.inet;

public abstract class BaseDirectoryHandler {
    public void runHandlers(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void replyError(Session session, long value) {
    }

    protected void replyFailure(Session session, long value) {
    }
}
