package com.elrorio.inet;

public class Counters {
    private boolean code;
    private Object message;

    public Object getMessage() {
        return message;
    }

    public boolean getCode() {
        return code;
    }
}
