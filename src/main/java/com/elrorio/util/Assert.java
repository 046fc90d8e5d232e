package com.elrorio.util;

import java.util.Arrays;

/**
 * Argument and state checks. A failed check throws {@link IllegalArgumentException}
 * ({@link IllegalStateException} for {@link #isValidState}) with the caller's message.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object value) {
        if (value == null) throw new IllegalArgumentException();
    }

    public static void notNull(Object value, String message) {
        if (value == null) throw new IllegalArgumentException(message);
    }

    /** A valid string is not null and not empty. */
    public static void isValidString(String value) {
        if (value == null || value.length() == 0) throw new IllegalArgumentException();
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static void isFalse(boolean condition, String message) {
        if (condition) throw new IllegalArgumentException(message);
    }

    public static void isValidState(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    public static void greater(long value, long bound, String message) {
        if (value <= bound) throw new IllegalArgumentException(message);
    }

    public static void greaterOrEqual(long value, long bound, String message) {
        if (value < bound) throw new IllegalArgumentException(message);
    }

    public static void areEqual(Object value, Object expected, String message) {
        if (value == null ? expected != null : !value.equals(expected)) throw new IllegalArgumentException(message);
    }

    public static void inRangeInclusive(long value, long lower, long upper, String message) {
        if (value < lower || value > upper) throw new IllegalArgumentException(message);
    }

    public static void inRangeExclusive(long value, long lower, long upper, String message) {
        if (value <= lower || value >= upper) throw new IllegalArgumentException(message);
    }

    public static void isValidPort(int port) {
        if (port < 1 || port > 65535) throw new IllegalArgumentException(String.valueOf(port));
    }

    /** Checks a buffer and the range off..off+len within it, as {@link java.io.InputStream#read(byte[], int, int)} does. */
    public static void isValidArray(byte[] array, int off, int len) {
        notNull(array);
        if (off < 0 || len < 0 || len > array.length - off) throw new IndexOutOfBoundsException();
    }

    public static void isContained(Object value, Object[] values, String message) {
        if (!Arrays.asList(values).contains(value)) throw new IllegalArgumentException(message);
    }
}
