package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;

public final class SizeRollPolicy extends RollingLogFile {
    private final long maxSize;

    private static final String errorMessage = decrypt(toChars(""));

    public SizeRollPolicy(String directory,long maxSize) {
        super(directory);
        Assert.greater(maxSize,0L,errorMessage);
        this.maxSize = maxSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public boolean isRolledOver(File file) {
        return file.length() > maxSize;
    }

    /**
     * Converts a string to a char array, XORing the first character
     * when the string is shorter than two characters.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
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
                case(0):key = 61; break;
                case(1):key = 4; break;
                case(2):key = 66; break;
                case(3):key = 30; break;
                default:key = 99; break;
            }
            tmp ^= key;
            chars[param] = tmp;
        }
        return new String(chars).intern();
    }

}
