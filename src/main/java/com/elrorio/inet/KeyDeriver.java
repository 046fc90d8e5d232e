package com.elrorio.inet;

public class KeyDeriver {
    public void update(Object value) {
    }

    public byte[] digest() {
        return null;
    }

    public void reset() {
    }
}
