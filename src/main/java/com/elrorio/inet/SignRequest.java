package com.elrorio.inet;

import java.security.PrivateKey;

public class SignRequest {
    private byte[] signature;
    private Object data;
    private PrivateKey key;
    private byte[] bytes;
    private PrivateKey privateKey;
    private Session session;

    public SignRequest(Session session, PrivateKey privateKey, byte[] bytes) {
        this.session = session;
        this.privateKey = privateKey;
        this.bytes = bytes;
    }

    public PrivateKey getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public void setSignature(byte[] bytes) {
        this.signature = bytes;
    }

    public Object execute() {
        return null;
    }
}
