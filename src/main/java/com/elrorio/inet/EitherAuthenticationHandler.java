package com.elrorio.inet;

public class EitherAuthenticationHandler implements AuthenticationHandler {
    private String text;

    public EitherAuthenticationHandler(String text) {
        this.text = text;
    }
}
