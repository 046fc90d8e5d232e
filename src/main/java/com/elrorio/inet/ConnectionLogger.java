package com.elrorio.inet;

public class ConnectionLogger {
    private String text;

    public ConnectionLogger(String text) {
        this.text = text;
    }
}
