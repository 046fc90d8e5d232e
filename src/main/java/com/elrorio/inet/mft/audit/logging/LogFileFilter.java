package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {
    private static final String suffix = decrypt(toChars(""));

    private LogFileFilter() {

    }

    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }

    LogFileFilter(FileLogHandler handler) {
        this();
    }

    /**
     * Converts a string to a char array, XORing the first character
     * when the string is shorter than two characters.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    /**
     * Decodes a char array by XORing each character with a key
     * that rotates over five values.
     */
    private static String decrypt(char[] chars) {
        int key, len, param;
        char tmp;

        len = chars.length;
        for(param=0; len>param; param++) {
            tmp = chars[param];
            switch(param % 5) {
                case(0):key = 118; break;
                case(1):key = 48; break;
                case(2):key = 44; break;
                case(3):key = 21; break;
                default:key = 58; break;
            }
            tmp ^= key;
            chars[param] = tmp;
        }
        return new String(chars).intern();
    }

}
