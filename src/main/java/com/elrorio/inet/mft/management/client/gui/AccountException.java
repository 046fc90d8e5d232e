package com.elrorio.inet.mft.management.client.gui;

/** An account change the rules refuse, with a number telling why. */
public class AccountException extends Exception {

    private final int code;

    public AccountException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
