package com.elrorio.inet;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class KeyCodec {
    private String text;

    public KeyCodec(String text) {
        this.text = text;
    }

    public PublicKey decodePublicKey(byte[] bytes) {
        return null;
    }

    public byte[] encodePublicKey(PublicKey publicKey) {
        return null;
    }

    public byte[] unwrapPayload(byte[] bytes) {
        return null;
    }

    public byte[] sign(byte[] bytes, PrivateKey privateKey) {
        return null;
    }

    public void verify(byte[] bytes, byte[] bytes2, PublicKey publicKey) {
    }

    public KeyPair generateKeyPair2() {
        return null;
    }
}
