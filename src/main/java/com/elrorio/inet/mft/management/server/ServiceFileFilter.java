/*
 * Accepts file names that start with one fixed string and end with another, both taken from its
 * messages table; the directory is ignored.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

final class ServiceFileFilter implements FilenameFilter {

    ServiceFileFilter() {
        //empty
    }

    public boolean accept(File dir, String name) {
        // Both conditions must hold. The directory argument is never consulted, so the same name
        // matches in any directory.
        return name.startsWith(messages[0]) && name.endsWith(messages[1]);
    }

    private final static String[] messages = new String[] {
            decode(toChars("")),
            decode(toChars(""))
    };
    /**
     * Only a one-character string is changed, by XOR with 93.
     */
    private static char[] toChars(String text) {
        char[] arr = text.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ (char) 93);
        }
        return arr;
    }
    /**
     * Each character is XORed with a key picked by position modulo 5, cycling through 19, 86, 18,
     * 98 and 93.
     */
    private static String decode(char[] text) {
        char[] result = text;
        for (int i=0; i<result.length; i++) {
            char current = result[i];
            int key;
            switch (i%5) {
                case 0: { key = (int) 19;  break; }
                case 1: { key = (int) 86;  break; }
                case 2: { key = (int) 18;  break; }
                case 3: { key = (int) 98;  break; }
                default: { key = (int) 93;  break; }
            }
            result[i] = (char) (current ^ (char) key);
        }
        return new String(result).intern();
    }
}
