package com.elrorio.inet;

public abstract class AbstractDataBlockHandler {
    public void attachAll(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void sendSuccess(Session session, long value) {
    }

    protected void sendFailure(Session session, long value) {
    }
}
