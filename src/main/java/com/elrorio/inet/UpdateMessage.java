package com.elrorio.inet;

public class UpdateMessage {
    private Object deriver;
    private Object secret;
    private Object hash;
    private Session session;

    public Session getSession() {
        return session;
    }

    public Object getHash() {
        return hash;
    }

    public Object getSecret() {
        return secret;
    }

    public Object getDeriver() {
        return deriver;
    }
}
