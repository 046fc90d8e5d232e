package com.elrorio.inet;

public class Passphrase {
    private String text;

    public Passphrase(String text) {
        this.text = text;
    }
}
