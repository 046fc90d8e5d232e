/*
 * Immutable value object for a WebDAV Depth header, holding its text form. valueOf maps a null,
 * unparsable or infinity-matching header to the shared INFINITY instance and any other integer to
 * a new instance. getValue reports INFINITY as -1. Equality and hashing go by the stored text, so
 * a parsed value equals any other Depth holding the same string.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.util.Assert;

public class Depth {

    public static final Depth ZERO = new Depth("");
    public static final Depth ONE = new Depth("");
    public static final Depth INFINITY = new Depth(xorDecode(toXorChars("")));

    /**
     * Prefix joined with the rejected number to form the assertion message in the int constructor.
     */
    private static final String messagePrefix = xorDecode(toXorChars(""));

    private final String value;


    /**
     * Trace: null gives INFINITY; a case-insensitive match of INFINITY's text gives INFINITY; "1"
     * gives a new Depth with text "1"; "abc" throws NumberFormatException and falls back to
     * INFINITY. A negative number parses, then reaches the int constructor's non-negative
     * assertion.
     */
    public static Depth valueOf(String depthHeaderValue) {

        Depth result = INFINITY;

        if (depthHeaderValue != null && !INFINITY.value.equalsIgnoreCase(depthHeaderValue)) {
            try {
                result = new Depth(Integer.parseInt(depthHeaderValue));
            } catch (NumberFormatException e) {
                result = INFINITY;
            }
        }
        return result;
    }

    /**
     * Used only by the static constants; the text must pass Assert.isValidString.
     */
    private Depth(String value) {
        Assert.isValidString(value);
        this.value = value;
    }

    public Depth(int value) {
        Assert.greaterOrEqual(value, 0L, messagePrefix + value);
        this.value = String.valueOf(value);
    }

    /**
     * Uses an identity check, so only the INFINITY instance yields -1; every other instance parses
     * its stored text back to an int.
     */
    public int getValue() {
        return this == INFINITY ? -1 : Integer.parseInt(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Depth depth = (Depth) o;
        return value.equals(depth.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String str) {
        // A one-character input has its char XORed with 0x15; any other length is returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String xorDecode(char[] buf) {
        // Each char is XORed in place with a key chosen by index mod 5, then the string is
        // interned.
        for (int i = 0, len = buf.length; i < len; i++) {
            int dx;
            switch (i % 5) {
                case 0 : dx = 0x7D; break; // }
                case 1 : dx = 0x3A; break; // :
                case 2 : dx = 0x17; break;
                case 3 : dx = 0x1C; break;
                default : dx = 0x15;
            }
            buf[i] ^= dx;
        }
        return new String(buf).intern();
    }
}
