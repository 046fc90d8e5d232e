package com.elrorio.inet.mft.management.client.gui;

/** An account whose login or password breaks the rules. */
public class KeyPairEntry extends Exception {

    private final String loginError;
    private final boolean passwordTooShort;
    private final boolean passwordMissingCharacters;
    private final boolean passwordMissingDigits;
    private final boolean passwordMissingNonAlphaNumeric;

    public KeyPairEntry(String loginError, boolean passwordTooShort, boolean passwordMissingCharacters, boolean passwordMissingDigits, boolean passwordMissingNonAlphaNumeric) {
        this.loginError = loginError;
        this.passwordTooShort = passwordTooShort;
        this.passwordMissingCharacters = passwordMissingCharacters;
        this.passwordMissingDigits = passwordMissingDigits;
        this.passwordMissingNonAlphaNumeric = passwordMissingNonAlphaNumeric;
    }

    public String getLoginError() {
        return loginError;
    }

    public boolean hasPasswordErrors() {
        return passwordTooShort || passwordMissingCharacters || passwordMissingDigits || passwordMissingNonAlphaNumeric;
    }

    public boolean isPasswordTooShort() {
        return passwordTooShort;
    }

    public boolean isPasswordMissingCharacters() {
        return passwordMissingCharacters;
    }

    public boolean isPasswordMissingDigits() {
        return passwordMissingDigits;
    }

    public boolean isPasswordMissingNonAlphaNumeric() {
        return passwordMissingNonAlphaNumeric;
    }
}
