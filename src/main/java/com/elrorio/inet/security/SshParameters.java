package com.elrorio.inet.security;

import java.io.File;

public class SshParameters {
    private int port;
    private File privateKey;
    private Object value2;
    private int value;
    private String text3;
    private String text2;
    private String text;

    public SshParameters(String text, String text2, String text3) {
        this.text = text;
        this.text2 = text2;
        this.text3 = text3;
    }

    public SshParameters(String text, int value, String text2, Object value2) {
        this.text = text;
        this.value = value;
        this.text2 = text2;
        this.value2 = value2;
    }

    public void setPrivateKey(File file) {
        this.privateKey = file;
    }

    public void setPort(int value) {
        this.port = value;
    }

    public void setPrivateKey(File file, String text) {
    }
}
