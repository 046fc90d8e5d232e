/*
 * Exception type carrying two Packet values, with either a caller-supplied message or a default
 * message that is decoded once at class initialization. The two static helpers run only while
 * PREFIX is being initialized, so they have already finished before any constructor reads PREFIX.
 */
package com.elrorio.inet.client;

import com.elrorio.util.Assert;

public class EndpointPair extends ProtocolException {
    private final Packet first;
    private final Packet second;
    /**
     * The literal goes through toXorChars and then xorDecode, and the result is interned.
     */
    private static final String PREFIX = xorDecode(toXorChars(""));

    public EndpointPair(Packet first, Packet second) {
        super(PREFIX);
        Assert.notNull(first);
        Assert.notNull(second);
        this.first = first;
        this.second = second;
    }

    public EndpointPair(String message, Packet first, Packet second) {
        super(message);
        Assert.notNull(first);
        Assert.notNull(second);
        this.first = first;
        this.second = second;
    }

    public Packet getFirst() {
        return first;
    }

    public Packet getSecond() {
        return second;
    }

    /**
     * Decodes an embedded string.
     *
     * @param chars encoded chars
     * @return decoded string
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, k, len = chars.length; i < len; i++) {
            // The key depends only on i % 5, so index 0 and index 5 both use 'L', and index 4 and
            // index 9 both use 28; the array is modified in place.
            switch (i % 5) {
                case 0:
                    k = 'L';
                    break;
                case 1:
                    k = 'W';
                    break;
                case 2:
                    k = 14;
                    break;
                case 3:
                    k = 'a';
                    break;
                default:
                    k = 28;
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }

    /**
     * Converts an embedded string to chars, masking a single-character string.
     *
     * @param string embedded string
     * @return chars to decode
     */
    private static char[] toXorChars(String string) {
        int mask = 28;
        char[] chars = string.toCharArray();
        // Only a one-character input gets this extra XOR with 28, which is the same value as the
        // key applied at index 4.
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }
}
