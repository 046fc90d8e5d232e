/*
 * Turns listing text into FileEntry2 objects. parseEntries reads lines and drops blank, skipped or
 * ignored ones. It joins an entry that spans several lines and passes each entry to parseLine.
 * parseLine walks the text field by field with a shrinking rest string: name and directory flag, a
 * run of digits, a block count scaled to bytes, date, time, an enclosed group and owner pair, and
 * permissions. The parseDate methods turn stored or standalone date text back into Date objects
 * using fixed patterns.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class DosListingParser implements EntryParser {

    /**
     * Index 0 is the entry date-and-time pattern, 1 the directory suffix on names, 3 and then 2
     * the patterns tried for standalone dates, and 4 and 5 line prefixes that are skipped.
     */
    private static final String[] patterns = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * The size field is a count of blocks of this many bytes, so a count of 3 becomes "1536".
     */
    private static final int blockSize = 512;

    public Enumeration parseEntries(BufferedReader br) throws IOException {
        Vector vector = new Vector();
        String line = "";
        while ((line = br.readLine()) != null) {
            // Skips empty lines, lines that start with either skip prefix and lines with the
            // ignored ending.
            if (!line.equals("")
                    && !line.startsWith(patterns[4])
                    && !line.startsWith(patterns[5])
                    && !line.endsWith(""))
            {
                FileEntry2 entry = null;
                // A line with either complete ending is parsed alone. Otherwise the following
                // lines are appended until one has the closing ending or the input runs out.
                if (line.endsWith("") || line.endsWith("")) {
                    entry = parseLine(line);
                } else {
                    // The entry continues on the following listing lines
                    StringBuffer sb = new StringBuffer(line);
                    String next = null;
                    while ((next = br.readLine()) != null) {
                        // Continuation lines are joined with no separator between them.
                        sb.append(next);
                        if (next.endsWith("")) {
                            break;
                        }
                    }
                    entry = parseLine(sb.toString());
                }
                // Lines that parseLine cannot handle give null and are left out.
                if (entry != null) vector.addElement(entry);
            }
        }
        return vector.elements();
    }

    /**
     * Returns null when the entry lacks a date or a time. Otherwise it parses the date and time
     * joined by one space with patterns[0], in the given locale or Locale.US, and in the given
     * zone when one is passed.
     */
    public Date parseDate(FileEntry2 entry, TimeZone timezone, Locale locale) throws ParseException {
        Date date = null;
        String pattern = patterns[0];
        String datePart = entry.getDate();
        String timePart = entry.getTime();
        if (datePart == null || timePart == null) {
            return date;
        }
        SimpleDateFormat sdf;
        if (locale != null) {
            sdf = new SimpleDateFormat(pattern, locale);
        } else {
            sdf = new SimpleDateFormat(pattern, Locale.US);
        }
        if (timezone != null) sdf.setTimeZone(timezone);
        return sdf.parse(entry.getDate() + " " + entry.getTime());
    }

    public Date parseDate(FileEntry2 entry) throws ParseException {
        // Uses Locale.US and the formatter's default time zone.
        return parseDate(entry, null, null);
    }

    /**
     * Returns null when the name terminator is missing. If the size cannot be read, the entry is
     * returned with only its name and directory flag. Failures in later fields are swallowed and
     * leave those fields unset.
     */
    private FileEntry2 parseLine(String line) {
        FileEntry2 entry = null;
        int i = 0;
        String rest = null;
        boolean isDirectory = false;
        String digits = "";
        String size = "";
        String justDate = "";
        String justTime = "";
        String permissions = "";
        int index = line.indexOf("");  // end of the file name
        if (index == -1) {
            return null;
        }
        try {
            String file = line.substring(0, index);
            // A name that ends with the directory suffix after trimming is marked as a directory,
            // and the name is cut at the first occurrence of the suffix.
            if (file.trim().endsWith(DosListingParser.patterns[1])) {
                isDirectory = true;
                int dirIndex;
                dirIndex = file.indexOf(DosListingParser.patterns[1]);
                file = file.substring(0, dirIndex);
            }
            entry = new FileEntry2(file, line, this);
            entry.setDirectory(isDirectory);
        } catch (Exception exc) {
        }
        try {
            rest = line.substring(index + 1);
            int j;
            // Collects the digits that follow the name terminator, and i ends just past the first
            // non-digit. The digits are never stored in the entry.
            for (j = 0; j < rest.length(); j++) {
                char ch = rest.charAt(j);
                if (Character.isDigit(ch)) {
                    digits += ch;
                } else {
                    i = j + 1;   // save offset
                    break;
                }
            }
            // i is still 0 only when every remaining character is a digit; then rest keeps just
            // its last character, so "12" becomes "2".
            if (i == 0) {
                i = rest.length() - 1;   // in case no separator seen, jump to last char
            }
        } catch (Exception exc) {
        } finally {
            rest = rest.substring(i);
        }

        int end = 0;
        boolean slashSeen = false;
        // Leading whitespace is skipped and digits are collected until whitespace follows them.
        // After a slash, digits are no longer taken and the scan stops at the next whitespace, so
        // "12/20 " gives size "12".
        for (i = 0; i < rest.length(); i++) {
            char ch = rest.charAt(i);
            if (!slashSeen) {
                if (ch == '/') {  // slash-delimited field, sizes after it are skipped
                    slashSeen = true;
                } else if (Character.isWhitespace(ch) && size.length() > 0) {
                    end = i;
                    break;
                } else if (!Character.isWhitespace(ch) && Character.isDigit(ch)) {
                    size += ch;
                }
            } else if (Character.isWhitespace(ch)) {
                end = i;
                break;
            }
        }
        try {
            // The multiplication is done in long, though Integer.parseInt still limits the block
            // count. An empty or non-numeric size throws here, which ends parsing with a partial
            // entry.
            long filesize = (long) blockSize * Integer.parseInt(size);
            entry.setSize(Long.toString(filesize));
        } catch (Exception exc) {
            return entry;  // in case this isn't the expected format
        }
        rest = rest.substring(end);

        end = 0;
        // Skips leading whitespace and takes the next non-whitespace run as the date. If that run
        // reaches the end, end stays 0 and rest is not cut.
        for (i = 0; i < rest.length(); i++) {
            char ch = rest.charAt(i);
            if (!Character.isWhitespace(ch)) {
                justDate += ch;
            } else if (justDate.length() > 0) {
                end = i;
                break;    // go on to process time field
            }
        }
        entry.setDate(justDate);
        rest = rest.substring(end);

        end = 0;
        try {
            // Same scan as for the date; the next run is the time.
            for (i = 0; i < rest.length(); i++) {
                char ch = rest.charAt(i);
                if (!Character.isWhitespace(ch)) {
                    justTime += ch;
                } else if (justTime.length() > 0) {
                    end = i;
                    break;
                }
            }
            entry.setTime(justTime);
        } catch (Exception exc) {
        } finally {
            rest = rest.substring(end);
        }

        end = 0;
        try {
            String owner = "";
            // Takes the next run as the owner field. Its first and last characters are dropped,
            // and the inside is split at the separator into group (before it) and owner (after
            // it). A token that is too short or has no separator throws, and neither value is set.
            for (i = 0; i < rest.length(); i++) {
                char ch = rest.charAt(i);
                if (!Character.isWhitespace(ch)) {
                    owner += ch;
                } else if (owner.length() > 0) {
                    end = i;
                    break;
                }
            }
            // strip the enclosing characters and split into its two parts
            String inner = owner.substring(1, owner.length() - 1);
            String group = inner.substring(0, inner.indexOf(""));
            String user = inner.substring(inner.indexOf("") + 1);
            entry.setGroup(group);
            entry.setOwner(user);
        } catch (Exception exc) {
        } finally {
            rest = rest.substring(end);
        }

        end = 0;
        try {
            // The next run is taken as the permissions text.
            for (i = 0; i < rest.length(); i++) {
                char ch = rest.charAt(i);
                if (!Character.isWhitespace(ch)) {
                    permissions += ch;
                } else if (permissions.length() > 0) {
                    end = i;
                    break;
                }
            }
            entry.setPermissions(permissions);
        } catch (Exception exc) {
        } finally {
            rest.substring(end);
        }
        return entry;
    }

    /**
     * Tries patterns[3] first, then patterns[2]. A ParseException from the second reaches the
     * caller.
     */
    public Date parseDate(String date) throws ParseException {
        Date rDate = null;
        try {
            rDate = (new SimpleDateFormat(patterns[3], Locale.US)).parse(date);
        } catch (ParseException pe) {
            rDate = (new SimpleDateFormat(patterns[2], Locale.US)).parse(date);
        }
        return rDate;
    }

    /**
     * Copies the text into a char array; text of exactly one character gets that character altered
     * before it is returned.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x26;
        return chars;
    }

    /**
     * Changes the given array in place, with a key that repeats every five positions, and returns
     * the interned string used as a class constant.
     */
    private static String xorDecode(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= i % 5 == 0 ? 0x1c : i % 5 == 1 ? 0x78 : i % 5 == 2 ? 0x42 : i % 5 == 3 ? 0x70 : 0x26;
        }
        return new String(str).intern();
    }

}
