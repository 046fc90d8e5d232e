package com.elrorio.inet;

public abstract class AbstractRegistrar {
    public void registerHandlers(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void registerService(Session session, long value) {
    }
}
