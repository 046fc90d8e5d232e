package com.elrorio.inet;

public abstract class AbstractFailureHandler {
    public void addListeners(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void onSuccess(Session session, long value) {
    }

    protected void onFailure(Session session, long value, Throwable throwable) {
    }
}
