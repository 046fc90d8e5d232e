package com.elrorio.inet;

import java.security.PublicKey;

public class KeyGenerator {
    private PublicKey key;
    private Object encodedKey;
    private Object format;
    private byte[] bytes;
    private String text;
    private Session session;

    public KeyGenerator(Session session, String text, byte[] bytes) {
        this.session = session;
        this.text = text;
        this.bytes = bytes;
    }

    public Object getFormat() {
        return format;
    }

    public Object getEncodedKey() {
        return encodedKey;
    }

    public void setKey(PublicKey publicKey) {
        this.key = publicKey;
    }

    public Object execute() {
        return null;
    }

    public Object generate() {
        return null;
    }

    public Object parse() {
        return null;
    }
}
