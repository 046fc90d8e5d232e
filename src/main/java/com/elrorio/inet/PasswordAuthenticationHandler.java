package com.elrorio.inet;

public class PasswordAuthenticationHandler implements ServiceHandler {
    public void addHandler(String text, ServiceHandler serviceHandler) {
    }
}
