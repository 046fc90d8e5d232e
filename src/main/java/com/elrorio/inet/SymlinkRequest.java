package com.elrorio.inet;

public class SymlinkRequest {
    private String text;

    public SymlinkRequest(String text) {
        this.text = text;
    }
}
