package com.elrorio.inet;

import java.security.PublicKey;

public class KeyResult {
    private Object sessionAttributes;
    private Object limitAttributes;
    private Object accountAttributes;
    private Object quota;
    private Object group;
    private Object account;
    private PublicKey publicKey;
    private String text;

    public KeyResult(String text, PublicKey publicKey) {
        this.text = text;
        this.publicKey = publicKey;
    }

    public Object getAccount() {
        return account;
    }

    public Object getGroup() {
        return group;
    }

    public Object getQuota() {
        return quota;
    }

    public Object getAccountAttributes() {
        return accountAttributes;
    }

    public Object getLimitAttributes() {
        return limitAttributes;
    }

    public Object getSessionAttributes() {
        return sessionAttributes;
    }
}
