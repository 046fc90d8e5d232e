/*
 * Opens URLs by calling a static method of a class found by name at run time, passing the URL's
 * string form. isAvailable first requires a system property to start with a table prefix, and only
 * then requires that the class loads. display repeats the class lookup on every call instead of
 * caching it.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

/**
 * A Browser implementation for Mac systems that opens URLs through a class loaded by reflection.
 */
public class MacMRJFileUtilsBrowser implements Browser {
    private static final String[] strings = {
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
                                    decodeString(encodeChars("")),
    };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-char input is XORed with 32 here and then with 119 at index 0 in decodeString, a
        // net key of 87.
        if(chars.length == 1) chars[0] ^= 32;
        return chars;
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 119; break;
                case 1: key = 2; break;
                case 2: key = 73; break;
                case 3: key = 11; break;
                default: key = 32; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

	public boolean isAvailable() {
        // Assumes the property is set; a prefix mismatch returns false before any class loading is
        // tried.
        if (!System.getProperty(strings[3]).startsWith(strings[2])) {
            return false;
        }
        try {
            // Class.forName also initializes the class, so a failure in its static setup is also
            // reported as unavailable.
            Class.forName(strings[0]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

	public void display(URL url) throws BrowserException {
        try {
            Class<?> mrjClass = Class.forName(strings[0]);
            // The explicit parameter-type array selects the overload that takes one String; any
            // reflective failure is wrapped in BrowserException.
            MethodInvoker.invoke(mrjClass, strings[1], new Class<?>[] { String.class }, new Object[] { url.toString() });
        } catch (Exception e) {
            throw new BrowserException(e);
        }
    }

}
