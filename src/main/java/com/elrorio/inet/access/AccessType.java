package com.elrorio.inet.access;

/**
 * The desired access of a file protocol open request (version 5 and later: the ACE mask of the rights asked for).
 */
public class AccessType {
    private final int value;

    public AccessType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
