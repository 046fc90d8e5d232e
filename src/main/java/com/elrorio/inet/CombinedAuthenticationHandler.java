package com.elrorio.inet;

public class CombinedAuthenticationHandler implements AuthenticationHandler {
    private String text;

    public CombinedAuthenticationHandler(String text) {
        this.text = text;
    }
}
