package com.elrorio.inet;

public class PassphraseKey {
    private String text;

    public PassphraseKey(String text) {
        this.text = text;
    }
}
