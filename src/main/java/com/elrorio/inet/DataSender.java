package com.elrorio.inet;

import java.security.PublicKey;

public class DataSender {
    private byte[] signature;
    private Object data;
    private PublicKey key;
    private PublicKey publicKey;
    private byte[] bytes2;
    private byte[] bytes;
    private Session session;

    public DataSender(Session session, byte[] bytes, byte[] bytes2, PublicKey publicKey) {
        this.session = session;
        this.bytes = bytes;
        this.bytes2 = bytes2;
        this.publicKey = publicKey;
    }

    public PublicKey getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setHandled() {
    }

    public void verify() {
    }

    public void execute() {
    }

    public void send() {
    }
}
