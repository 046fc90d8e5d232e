package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class WeeklyRollPolicy extends RollingLogFile {
    private static final String dateFormat = decrypt(toChars(""));

    public WeeklyRollPolicy(String directory) {
        super(directory);
    }

    public boolean isRolledOver(File file) {
        try {
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTime(new SimpleDateFormat(dateFormat).parse(file.getName()));
            cal.add(Calendar.WEEK_OF_YEAR, 1);
            return GregorianCalendar.getInstance().after(cal);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Converts a string to a char array, XORing the first character
     * when the string is shorter than two characters.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xc;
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
                case(0):key = 22; break;
                case(1):key = 19; break;
                case(2):key = 93; break;
                case(3):key = 98; break;
                default:key = 12; break;
            }
            tmp ^= key;
            chars[param] = tmp;
        }
        return new String(chars).intern();
    }

}
