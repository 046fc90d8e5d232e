package com.elrorio.inet;

public abstract class AbstractCommandHandler {
    public Object p;
    public Object stopEarly;

    public void registerHandlers(Session session, ExchangeMethod[] exchangeMethods) {
    }

    public void showError(Session session, int value, String text) {
    }

    public void runHandlers(Session session, EventHandler2[] eventHandler2s) {
    }

    public void attachAll(Session session, EventHandler2[] eventHandler2s) {
    }

    public void handle(BindEvent bindEvent) {
    }

    protected void replyError(Session session, long value) {
    }

    protected void sendSuccess(Session session, long value) {
    }

    protected void sendError(Session session, long value) {
    }

    protected void initSession(Session session) {
    }

    protected void disconnect(Session session, int value, String text) {
    }

    protected void bindMethods(Session session, ExchangeMethod[] exchangeMethods) {
    }

    protected void bindEvents(Session session) {
    }
    public Object PRIME;
    public Object GENERATOR;
}
