package com.elrorio.inet;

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
