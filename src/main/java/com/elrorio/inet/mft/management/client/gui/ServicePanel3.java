/*
 * A ClassNameCellRenderer preset with one fixed title. The title is computed once when the class
 * loads, by running decodeChars and then decodeString, and passed to the superclass constructor.
 * Every instance shares that same title.
 */
package com.elrorio.inet.mft.management.client.gui;

public class ServicePanel3 extends ClassNameCellRenderer {

    private static final String title = decodeString(decodeChars(""));

    public ServicePanel3() {
        super(ServicePanel3.title);
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs.
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five fixed keys, chosen by its position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
