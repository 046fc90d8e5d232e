package com.elrorio.inet.access;

/**
 * The open flags of a file protocol open request (version 5 and later: how to create or open, text mode, locks).
 */
public class AccessFlags {
    private final int value;

    public AccessFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
