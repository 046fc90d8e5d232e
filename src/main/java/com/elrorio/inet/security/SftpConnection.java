package com.elrorio.inet.security;

import java.security.KeyPair;

public class SftpConnection {
    private KeyPair keyPair;
    private String text3;
    private String text2;
    private int value;
    private String text;

    public SftpConnection(String text, int value, String text2, String text3) {
        this.text = text;
        this.value = value;
        this.text2 = text2;
        this.text3 = text3;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
