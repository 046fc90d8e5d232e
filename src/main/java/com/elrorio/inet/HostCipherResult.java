package com.elrorio.inet;

public class HostCipherResult extends CipherResult {
    private byte[] bytes;
    private String text2;
    private String text;

    public HostCipherResult(String text, String text2, byte[] bytes) {
        this.text = text;
        this.text2 = text2;
        this.bytes = bytes;
    }
}
