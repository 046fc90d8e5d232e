/*
 * Counter of permits shared between threads. Every read and update is synchronized on the
 * instance. Only add calls notifyAll, so threads waiting on this object wake only when the count
 * grows. Negative arguments are rejected by assertion everywhere.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class PermitCounter {
    private int value;
    private static final String strings = decodeToString(decodeToChars(""));

    public PermitCounter(long value) {
        Assert.greaterOrEqual(value, 0L, strings);
        // The long argument is stored as an int.
        this.value = (int) value;
    }

    public synchronized int getValue() {
        return value;
    }

    public synchronized void add(int value) {
        Assert.greaterOrEqual(value, 0L, strings);
        this.value += value;
        // Waiters are woken only here; subtract lowers the count silently.
        notifyAll();
    }

    public synchronized void subtract(int value) {
        Assert.greaterOrEqual(value, 0L, strings);
        this.value -= value;
    }

    /**
     * A one-char array is first XORed with the decoder's fifth key; other arrays pass through
     * unchanged.
     */
    private static char[] decodeToChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= '<';
        }

        return arr;
    }

    /**
     * XORs each char in place with a key picked by i % 5 and interns the result.
     */
    private static String decodeToString(char[] arr) {
        for (int i = 0, length = arr.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '"';
                    break;
                case 1:
                    key = '-';
                    break;
                case 2:
                    key = 'M';
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = '<';
            }
            arr[i] ^= key;
        }
        return new String(arr).intern();
    }
}
