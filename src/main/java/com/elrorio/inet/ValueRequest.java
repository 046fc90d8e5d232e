package com.elrorio.inet;

public class ValueRequest {
    private long value;

    public void updateValue(long value) {
    }

    public void setValue(long value) {
        this.value = value;
    }
}
