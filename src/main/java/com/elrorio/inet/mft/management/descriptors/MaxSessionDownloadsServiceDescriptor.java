/*
 * Holds a positive per-session download limit and reports DEFAULT_VALUE while none is set. Both
 * the int constructor and later updates go through setValue. Its check message and the toString
 * label are read from a static array built once when the class is initialized.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Defines the maximum number of downloads per session.
 *
 * @see ServiceDescriptor
 */
public class MaxSessionDownloadsServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_VALUE = 1000;
    private int value;


    // constructors
    public MaxSessionDownloadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionDownloadsServiceDescriptor() {
    }


    // properties
    public int getValue() {
        // An unset field is 0, so a default-built descriptor returns 1000; once setValue stores a
        // positive number, that number is returned.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        Assert.greater(value, 0L, encodedStrings[0]);
        this.value = value;
    }

    // public methods
    @Override
    public String toString() {
        return encodedStrings[1];
    }

    // scrambled
    private static final String[] encodedStrings = {
        decodeString(toKeyChars("")),
        decodeString(toKeyChars(""))
    };

    private static char[] toKeyChars(String s) {
        char[] keyChars = s.toCharArray();
        // Only a one-char input is changed, by XOR with a fixed char; empty or longer inputs pass
        // through untouched.
        if (keyChars.length == 1)
            keyChars[0] ^= '*';
        return keyChars;
    }

    private static String decodeString(char as[]) {
        for(int i = 0, len = as.length; i < len; i++) {
            as[i] ^= "\001|'\032*"
                .charAt(i % "\001|'\032*".length());
        }

        return (new String(as)).intern();
    }
}
