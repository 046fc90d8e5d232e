/*
 * Passes a single space and the first table string to CommonBrowser, and decides availability only
 * by a system property prefix test. The table order differs from the sibling classes: the property
 * name is strings[2] and the prefix is strings[1].
 */
package com.elrorio.util.browser;

/**
 * A Common-based browser implementation for Windows systems.
 * <p/>
 * @see CommonBrowser
 */
public class WindowsDllBrowser extends CommonBrowser {
    public WindowsDllBrowser() {
        super(" ", strings[0]);
    }

    public boolean isAvailable() {
        // Assumes the property is set; the parent's availability check is never called.
        return System.getProperty(strings[2]).startsWith(strings[1]);
    }

    private static final String[] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 110;
        return chars;
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decodeString(char[] chars) {
        // Keys cycle 18, 61, 62, 69, 110, so index 9 uses 9 % 5 = 4 and gets key 110.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 18; break;
                case 1: key = 61; break;
                case 2: key = 62; break;
                case 3: key = 69; break;
                default: key = 110; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
