package com.elrorio.inet;

public class PassPhraseKeyFactory {
    private byte[] bytes;
    private String text;

    public PassPhraseKeyFactory(String text, byte[] bytes) {
        this.text = text;
        this.bytes = bytes;
    }
}
