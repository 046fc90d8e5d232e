package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class MonthlyRollPolicy extends RollingLogFile {
    private static final String dateFormat = decrypt(toChars(""));

    public MonthlyRollPolicy(String directory) {
        super(directory);
    }

    public boolean isRolledOver(File file) {
        try {
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTime(new SimpleDateFormat(dateFormat).parse(file.getName()));
            cal.add(Calendar.MONTH, 1);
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
            chars[0] ^= 0x30;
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
                case(0):key = 116; break;
                case(1):key = 96; break;
                case(2):key = 91; break;
                case(3):key = 81; break;
                default:key = 48; break;
            }
            tmp ^= key;
            chars[param] = tmp;
        }
        return new String(chars).intern();
    }

}
