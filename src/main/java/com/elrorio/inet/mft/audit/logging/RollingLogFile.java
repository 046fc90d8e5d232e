/*
 * Base class for log-file rotation policies that write into one fixed directory. The subclasses in
 * this package supply isRolledOver by size, day, week or month. newFile builds the next file's
 * name from the current time formatted with the first pattern, followed by the second pattern. The
 * directory is checked once in the constructor and never changes.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class RollingLogFile implements LogEntry {
    /**
     * Parent directory for every File that newFile creates; it is final, so a policy cannot be
     * moved to another folder.
     */
    private final String directory;

    /**
     * Public and static, so a single value is shared by all policy instances.
     */
    public static int fileCount;
    /**
     * Index 0 is the SimpleDateFormat pattern for the timestamp; index 1 is appended right after
     * it to finish the name.
     */
    private static final String[] patterns = {decrypt(toChars("")), decrypt(toChars(""))};

    protected RollingLogFile(String directory) {
        // Checked before assignment, so a string that Assert.isValidString rejects never becomes
        // the directory.
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Only builds a File object, without creating anything on disk. A new SimpleDateFormat is made
     * on each call because that class is not thread-safe, and two calls within the pattern's
     * smallest time unit give the same name.
     */
    public File newFile() {
        int xOr = fileCount;
        String timestamp = new SimpleDateFormat(patterns[0]).format(new Date());
        File file = new File(directory, timestamp + patterns[1]);
        if (AbstractEvent.counter != 0) {
            fileCount = (int) (Integer.valueOf(xOr).intValue() + 1);
        }
        return file;
    }

    /**
     * Converts a string to a char array, XORing the first character
     * when the string is shorter than two characters.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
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
                case(0):key = 53; break;
                case(1):key = 71; break;
                case(2):key = 31; break;
                case(3):key = 75; break;
                default:key = 69; break;
            }
            tmp ^= key;
            chars[param] = tmp;
        }
        return new String(chars).intern();
    }

}
