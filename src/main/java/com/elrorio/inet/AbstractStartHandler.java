package com.elrorio.inet;

public abstract class AbstractStartHandler {
    public void addListeners(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void sendCompletion(Session session, long value) {
    }
}
