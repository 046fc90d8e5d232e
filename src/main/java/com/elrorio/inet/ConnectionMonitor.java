package com.elrorio.inet;

public class ConnectionMonitor {
    private String text;

    public ConnectionMonitor(String text) {
        this.text = text;
    }
}
