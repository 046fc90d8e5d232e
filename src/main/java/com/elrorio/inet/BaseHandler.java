package com.elrorio.inet;

public abstract class BaseHandler {
    private String text;

    public BaseHandler(String text) {
        this.text = text;
    }

    public void prepare(Session session) {
    }

    public void sendFailure(Session session, String[] strings, boolean flag) {
    }

    public void sendFailure(Session session, String text, String[] strings, String text2) {
    }

    public void disconnect(Session session, int value, String text) {
    }

    public void checkSession(Session session) {
    }

    public void onSuccess(Session session, String text, String text2) {
    }

    public void reportFailure(Session session, String text, String[] strings, String text2) {
    }

    public void rejectLogin(Session session, String text, String[] strings, String text2) {
    }

    public void reply(Session session, int value, String text) {
    }

    public void prepareReply(Session session) {
    }

    public void sendReply(Session session, String[] strings, boolean flag) {
    }

    public void replyLoginFailure(Session session, String text, String[] strings, String text2) {
    }

    public void replyLoginSuccess(Session session, String text, String text2) {
    }

    public void acceptLogin(Session session, String text, String text2) {
    }
}
