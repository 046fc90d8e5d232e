package com.elrorio.inet;

public abstract class RequestHandlerBase {
    public void bindHandlers(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void replyEmpty(Session session, long value) {
    }

    protected void replyWithMessage(Session session, long value) {
    }
}
