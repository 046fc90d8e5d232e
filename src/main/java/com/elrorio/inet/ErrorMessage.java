package com.elrorio.inet;

public class ErrorMessage implements Resource2 {
    private Object message;
    private String text;

    public ErrorMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Object getMessage() {
        return message;
    }
}
