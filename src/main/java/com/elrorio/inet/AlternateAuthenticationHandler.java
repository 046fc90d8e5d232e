package com.elrorio.inet;

public class AlternateAuthenticationHandler implements AuthenticationHandler {
    private String text;

    public AlternateAuthenticationHandler(String text) {
        this.text = text;
    }
}
