package com.elrorio.inet;

public class FieldToken {
    private boolean key;
    private Object value;
    private String text;

    public FieldToken(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    public FieldToken(String text) {
        this.text = text;
    }

    public static FieldToken parse(String text, int value) {
        return null;
    }

    public boolean getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
