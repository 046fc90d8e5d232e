/*
 * Opens URLs through a desktop class looked up by name at run time and driven only by reflective
 * calls through MethodInvoker. isAvailable first asks a static method of that class whether
 * support exists, then gets the instance and asks it whether an action, looked up by name on an
 * enum class, is supported. display gets the instance again and passes it the URL as a URI. Every
 * class and member name comes from the static string table, which is filled when the class is
 * initialized.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

/**
 * A Browser implementation that uses the platform desktop support, accessed through reflection.
 */
public class DesktopBrowser implements Browser {

    public boolean isAvailable() {
        try {
            Class<?> desktopClass = Class.forName(strings[0]);
            // A static call with no arguments whose Boolean result gates the rest, so the instance
            // is never fetched when it reports false.
            if (!(Boolean) MethodInvoker.invoke(desktopClass, strings[1])) {
                return false;
            }

            Object desktop = MethodInvoker.invoke(desktopClass, strings[4]);
            Class<?> desktopActionClass = Class.forName(strings[3]);
            // The raw cast lets Enum.valueOf look up a constant by name in a class known only at
            // run time.
            Object desktopActionBrowse = Enum.valueOf((Class<Enum>) desktopActionClass, strings[5]);
            return (Boolean) MethodInvoker.invoke(desktop, strings[2], desktopActionBrowse);
        } catch (Exception e) {
            // Any failure counts as unavailable, such as a missing class, a missing method or a
            // null result failing the Boolean unboxing.
            return false;
        }
    }

    public void display(URL url) throws BrowserException {
        try {
            Class<?> desktopClass = Class.forName(strings[0]);
            Object desktop = MethodInvoker.invoke(desktopClass, strings[4]);
            // url.toURI() throws URISyntaxException for URLs that are not valid URIs, and that is
            // wrapped in BrowserException like any reflective failure.
            MethodInvoker.invoke(desktop, strings[6], url.toURI());
        } catch (Exception e) {
            throw new BrowserException(e);
        }
    }



    private static final String[] strings = {
            decodeString(encodeChars(""))
            , decodeString(encodeChars(""))
            , decodeString(encodeChars(""))
            , decodeString(encodeChars(""))
            , decodeString(encodeChars(""))
            , decodeString(encodeChars(""))
            , decodeString(encodeChars(""))
    };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 114;
        return chars;
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by i % 5, so indexes 0 and 5 both use 47 and index
        // 4 uses 114; a one-char input was already XORed with 114 in encodeChars.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 47; break;
                case 1: key = 98; break;
                case 2: key = 42; break;
                case 3: key = 57; break;
                default: key = 114; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
