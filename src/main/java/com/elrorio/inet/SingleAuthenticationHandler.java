package com.elrorio.inet;

public class SingleAuthenticationHandler implements AuthenticationHandler {
    private String text;

    public SingleAuthenticationHandler(String text) {
        this.text = text;
    }
}
