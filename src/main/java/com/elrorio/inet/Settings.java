package com.elrorio.inet;

public class Settings {
    private Object modified;
    private long value2;
    private long value;

    public Settings(long value, long value2) {
        this.value = value;
        this.value2 = value2;
    }

    public Object getModified() {
        return modified;
    }

    public long getValue() {
        return value;
    }
}
