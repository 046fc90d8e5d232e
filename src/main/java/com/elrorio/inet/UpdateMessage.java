package com.elrorio.inet;

public class UpdateMessage {
    private Object deriver;
    private Object secret;
    private byte[] hash;
    private Session session;

    public Session getSession() {
        return session;
    }

    public byte[] getHash() {
        return hash;
    }

    public Object getSecret() {
        return secret;
    }

    public Object getDeriver() {
        return deriver;
    }
}
