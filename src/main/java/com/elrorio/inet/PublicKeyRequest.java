package com.elrorio.inet;

import java.security.PublicKey;

public class PublicKeyRequest {
    private byte[] encodedKey;
    private PublicKey key;

    public PublicKey getKey() {
        return key;
    }

    public void setEncodedKey(byte[] bytes) {
        this.encodedKey = bytes;
    }
}
