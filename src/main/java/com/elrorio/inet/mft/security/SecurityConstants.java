/*
 * Holds one public string constant, computed once at class initialization by passing an encoded
 * literal through toChars and decode. The private constructor prevents instances, so VALUE is read
 * only statically.
 */
package com.elrorio.inet.mft.security;

public class SecurityConstants {
    public static final String VALUE = decode(toChars(""));

    private SecurityConstants() {
    }

    // Turns the encoded literal into chars for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // Each char is XORed with a key picked by its index mod 5, and the result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
