/*
 * Passes a single space and a table string to CommonBrowser, and decides availability only by
 * whether a system property starts with a table prefix, with no parent check.
 */
package com.elrorio.util.browser;

public class WindowsCmdBrowser extends CommonBrowser {

    public WindowsCmdBrowser() {
        super(" ", strings[2]);
    }

    public boolean isAvailable() {
        // Assumes the property is set; the prefix test alone decides availability.
        return System.getProperty(strings[1]).startsWith(strings[0]);
    }

    private static final String[] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 119;
        return chars;
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decodeString(char[] chars) {
        // Keys cycle 42, 14, 41, 81, 119, so index 3 uses key 81.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 42; break;
                case 1: key = 14; break;
                case 2: key = 41; break;
                case 3: key = 81; break;
                default: key = 119; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
