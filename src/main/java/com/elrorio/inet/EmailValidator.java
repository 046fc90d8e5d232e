package com.elrorio.inet;

public class EmailValidator {
    private boolean valid;
    private String displayName;
    private long address;
    private String text;

    public EmailValidator(String text) {
        this.text = text;
    }

    public long getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isValid() {
        return valid;
    }
    private Object value;

    public EmailValidator(Object value) {
        this.value = value;
    }
}
