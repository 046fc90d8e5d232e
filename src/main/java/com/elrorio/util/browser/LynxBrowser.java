/*
 * Extends CommonBrowser with two table strings passed to the parent constructor, and narrows
 * availability: the parent check must pass, and then a command taken from the table must run and
 * exit with status 0.
 */
package com.elrorio.util.browser;

public class LynxBrowser extends CommonBrowser {
    public LynxBrowser() {
        super(strings[2], strings[1]);
    }

    @Override
    public boolean isAvailable() {
        try {
            // The && short-circuits, so the command runs only when the parent reports available;
            // waitFor blocks until the process ends, and an IOException or an interruption returns
            // false.
            return super.isAvailable() && Runtime.getRuntime().exec(strings[0]).waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static final String[] strings = {
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
                        decodeString(encodeChars("")),
            };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 44;
        return chars;
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decodeString(char[] chars) {
        // The keys cycle 93, 7, 109, 60, 44, so index 7 uses 7 % 5 = 2 and gets key 109.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 93; break;
                case 1: key = 7; break;
                case 2: key = 109; break;
                case 3: key = 60; break;
                default: key = 44; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
