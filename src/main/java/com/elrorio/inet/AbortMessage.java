package com.elrorio.inet;

public class AbortMessage implements Resource2 {
    private Object line;
    private Object message;
    private String text;

    public AbortMessage(String text) {
        this.text = text;
    }

    public Object getMessage() {
        return message;
    }

    public Object getLine() {
        return line;
    }
}
