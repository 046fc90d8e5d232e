package com.elrorio.inet;

public abstract class ServerBase {
    public void addHandlers(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void respond(Session session, long value) {
    }
}
