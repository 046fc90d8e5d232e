package com.elrorio.inet;

import java.util.HashMap;

public class KeyContainer {
    private byte[] privateKeyBytes;
    private byte[] publicKeyBytes;
    private boolean encrypted;
    private byte[] bytes3;
    private byte[] bytes2;
    private byte[] bytes;
    private HashMap hashMap;
    private String text2;
    private String text;

    public KeyContainer(String text, String text2, HashMap hashMap, byte[] bytes, byte[] bytes2, byte[] bytes3) {
        this.text = text;
        this.text2 = text2;
        this.hashMap = hashMap;
        this.bytes = bytes;
        this.bytes2 = bytes2;
        this.bytes3 = bytes3;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public byte[] getPublicKeyBytes() {
        return publicKeyBytes;
    }

    public byte[] getPrivateKeyBytes() {
        return privateKeyBytes;
    }
}
