/*
 * Creates HostCipherResult objects for given ciphertext, each bound to a fixed host name and text
 * encoding, and exposes a positive limit. The constructor checks its arguments: the host must pass
 * Assert.isValidString and the limit must be above zero, with the static message used on failure.
 * The encoding is stored without a check.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

@SuppressWarnings("ConstantNamingConvention")
public final class PacketFactory implements CipherAlgorithm {

    private final String encoding;
    private final String host;
    private final int limit;

    private static final String message = decodeString(decodeChars(""));

    /**
     * Creates a new factory.
     *
     * @param host host name
     * @param encoding text encoding
     * @param limit limit, greater than zero
     */
    public PacketFactory(final String host, final String encoding, final int limit) {
        this.encoding = encoding;

        Assert.isValidString(host);
        this.host = host;

        // The limit is compared as a long against 0, so 0 and negative values are rejected and 1
        // is the smallest accepted value.
        Assert.greater(limit, 0L, message);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Each call builds a new result, and the ciphertext array is passed on as given.
     */
    public CipherResult create(final byte[] ciphertext) {
        return new HostCipherResult(host, encoding, ciphertext);
    }

    /**
     * A one-character input gets an extra XOR with 0x42 before decodeString XORs each character by
     * its index modulo 5.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
