/*
 * Adds a system check on top of CommonBrowser: isAvailable needs a system property to start with a
 * table prefix before the parent's own availability check counts. The constructor passes two table
 * strings to the parent.
 */
package com.elrorio.util.browser;

/**
 * A Common-based browser implementation for Mac systems.
 * @see CommonBrowser
 */
public class MacOpenBrowser extends CommonBrowser {

    public MacOpenBrowser() {
        super(strings[2], strings[3]);
    }

    @Override
    public boolean isAvailable() {
        // Because of the && order, the parent check runs only after the prefix matches; the
        // property is assumed to be set.
        return System.getProperty(strings[1]).startsWith(strings[0]) && super.isAvailable();
    }

    private static final String[] strings = {
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
            };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-char input is XORed with 41 here and then with 17 at index 0 in decodeString.
        if(chars.length == 1) chars[0] ^= 41;
        return chars;
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decodeString(char[] chars) {
        // Keys cycle by i % 5 through 17, 22, 73, 118, 41, and the result is interned, so equal
        // entries share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 17; break;
                case 1: key = 22; break;
                case 2: key = 73; break;
                case 3: key = 118; break;
                default: key = 41; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
