/*
 * Describes authentication with no settings of its own. Its only behavior is toString, which
 * returns a label decoded once during class initialization and shared by all instances.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    @Override
    public String toString() {
        return text;
    }

    private final static String text = decode(toKeyedChars(""));

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (i % 5 == 0) ? 97 : (i % 5 == 1) ? 94 : (i % 5 == 2) ? 113 : (i % 5 == 3) ? 78 : 7;
        }
        return new String(chars).intern();
    }

    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        // A single-char input is XORed here and then again at index 0 in decode.
        if (length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }
}
