/*
 * Parses listing lines into FileEntry2 objects. It reads permissions, link count, owner, group,
 * size and a month-day-year-or-time stamp token by token, and the rest of the line gives the name
 * and, for links, the target. parseEntries logs each line and drops those that fail any step. The
 * parseDate methods turn date text back into Dates. Where the text has no year they use the
 * current one, and a date that would then lie after now is moved back one year.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnixListingParser implements EntryParser {

    /**
     * Used only by isMonthName and changed through setLocale. readDate matches months against
     * monthNames instead.
     */
    private Locale locale = Locale.US;

    /**
     * Twelve month names indexed like Calendar.MONTH. monthIndex compares them with equals against
     * the upper-cased token.
     */
    private static final String[] monthNames = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    private static final int monthCount = 12;

    /**
     * Index 0 is the missing-token message, 1 and 2 the entry date patterns, 3 and 4 the formats
     * in parseLine, 5 the month format in isMonthName, and 6 the link separator. Index 7 is the
     * unknown-month message prefix, 8 the logger name, and 9 and 10 the standalone date patterns.
     */
    private static final String[] patterns = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public Enumeration parseEntries(BufferedReader reader) throws IOException {
        Vector vector = new Vector();
        String line = "";
        while ((line = reader.readLine()) != null) {
            logLine(line);
            FileEntry2 entry = parseLine(line);
            if (entry != null) vector.addElement(entry);
        }
        return vector.elements();
    }

    /**
     * Tries patterns[1] first. On success the year is replaced with the current one, and
     * adjustYear moves it back a year if that puts it after now. For example, a parsed Dec 20 on a
     * day in March lands in the previous year. If patterns[1] fails, patterns[2] is used unchanged
     * and its ParseException reaches the caller.
     */
    public Date parseDate(FileEntry2 entry, TimeZone timezone, Locale locale) throws ParseException {
        Date date = null;
        try {
            SimpleDateFormat sdf = null;
            if (locale != null) {
                sdf = new SimpleDateFormat(patterns[1], locale);
            } else {
                sdf = new SimpleDateFormat(patterns[1], Locale.US);
            }
            if (timezone != null) sdf.setTimeZone(timezone);
            Date tmpDate = sdf.parse(entry.getDate() + " " + entry.getTime());
            Calendar calendar = new GregorianCalendar();
            // The new calendar still holds the current time here, so the year is read before
            // setTime overwrites it.
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(tmpDate);
            calendar.set(Calendar.YEAR, year);
            date = this.adjustYear(calendar.getTime(), calendar, year);
        } catch (ParseException pe) {
            if (locale != null) {
                date = (new SimpleDateFormat(patterns[2], locale)).parse(entry.getDate() + " " + entry.getTime());
            } else {
                date = (new SimpleDateFormat(patterns[2], Locale.US)).parse(entry.getDate() + " " + entry.getTime());
            }
        }
        return date;
    }

    public Date parseDate(FileEntry2 entry) throws ParseException {
        return parseDate(entry, null, null);
    }

    private boolean hasMonthToken(String line) {
        try {
            // Returns true when the sixth whitespace-separated token has three characters and
            // names a month in the locale. With fewer tokens nextToken throws, which gives false.
            StringTokenizer st = new StringTokenizer(line);
            for (int i = 0; i < 5; i++) {
                st.nextToken();
            }
            String month = st.nextToken().toLowerCase();
            return (month.length() == 3 && isMonthName(month));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses standard date format to find if the given String is a month name
     * or not
     */
    private boolean isMonthName(String month) {
        // Formats each month with patterns[5] in the current locale and compares the result with
        // the token, ignoring case.
        Calendar cal = Calendar.getInstance();
        String pattern = patterns[5];
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, locale);
        cal.set(Calendar.DAY_OF_MONTH, 1); // day 1 exists in every month
        for (int i = 0; i < monthCount; ++i) {
            cal.set(Calendar.MONTH, i);
            if (month.equalsIgnoreCase(fmt.format(cal.getTime()))) {
                return true;
            }
        }
        return false;
    }

    private FileEntry2 parseLine(String line) {
        FileEntry2 entry;
        try {
            StringReader sr = new StringReader(line);

            // Fields are read in a fixed order. readToken throws at the end of input, so a line
            // with too few fields returns null.
            String permissions = readToken(sr);
            readToken(sr);                     // link count, unused
            String user = readToken(sr);
            String group = readToken(sr);
            // The size must be a number that fits an int, or the line is rejected.
            int size = Integer.parseInt(readToken(sr));
            Date modified = readDate(sr);

            // date uses English month names, while shortDate uses the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat(patterns[4], Locale.ENGLISH);
            String date = sdf.format(modified);
            SimpleDateFormat short8 = new SimpleDateFormat(patterns[3]);
            String shortDate = short8.format(modified);

            // readToken has already used up the one whitespace character after the timestamp, so
            // "Jan 01 12:00 a.txt" gives the name "a.txt". For links, the name stops at the
            // separator and the remainder becomes the target. For other entries the name takes
            // everything and the target is empty.
            String name = readRest(sr, isLink(permissions));
            String target = readRest(sr, false);

            entry = new FileEntry2(name, size, user, group, permissions, date, shortDate, isDirectory(permissions), isLink(permissions), target, 0, line);
        } catch (Exception e) {
            return null;  // line is not a parsable entry
        }

        return entry;
    }

    private String readToken(StringReader sr) throws Exception {
        StringBuffer rc = new StringBuffer();
        int ch;

        // Skips leading whitespace. The whitespace that ends the token is consumed as well.
        do {
            ch = sr.read();
        } while (ch != -1 && Character.isWhitespace((char) ch));

        if (ch == -1) {
            // Only whitespace or nothing was left, so the field is missing.
            throw new Exception(patterns[0]);
        }
        rc.append((char) ch);
        while ((ch = sr.read()) != -1 && !Character.isWhitespace((char) ch)) {
            rc.append((char) ch);
        }
        return rc.toString();
    }

    /**
     * Appends characters one at a time. For a link, reading stops once the separator ends the
     * buffer, and the separator is removed. The check needs the match to start four characters
     * before the end, and the buffer to be longer than four characters.
     */
    private String readRest(StringReader sr, boolean isSymLink) throws Exception {
        StringBuffer rc = new StringBuffer();
        int ch;
        while ((ch = sr.read()) != -1) {
            rc.append((char) ch);
            int index = rc.lastIndexOf(patterns[6]);
            if (isSymLink && rc.length() > 4 && index == rc.length() - 4) {
                rc.setLength(rc.length() - 4);
                break;
            }
        }
        return rc.toString();
    }

    /**
     * Reads a timestamp in Jan 01 23:45 or Jan 01 1904 format
     */
    private Date readDate(StringReader sr) throws Exception {
        // Expects a month, a day, and then either a year or HH:MM. The calendar starts at the
        // current time, so fields left unset keep their current values. A year form keeps the
        // current time of day; a time form keeps the current year and seconds.
        String month = readToken(sr);
        String day = readToken(sr);
        String yearOrTime = readToken(sr);

        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so a day past the month's end rolls into the next month
        // instead of failing.
        c.set(Calendar.MONTH, monthIndex(month));
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

        int indexOfColon = yearOrTime.indexOf(':');

        // A token without a colon is read as a year.
        if (indexOfColon == -1) {
            c.set(Calendar.YEAR, Integer.parseInt(yearOrTime));
        } else {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(yearOrTime.substring(0, indexOfColon)));
            c.set(Calendar.MINUTE, Integer.parseInt(yearOrTime.substring(indexOfColon + 1)));
        }

        return c.getTime();
    }

    private int monthIndex(String month) throws Exception {
        // An unknown name throws with patterns[7] followed by the token, which rejects the whole
        // line.
        month = month.toUpperCase();
        for (int i = 0; i < monthNames.length; ++i) {
            if (monthNames[i].equals(month)) {
                return i;
            }
        }
        throw new Exception(patterns[7] + month);
    }

    private boolean isDirectory(String permissions) {
        // Directory and link detection look only at how the permission string starts.
        return (permissions.startsWith(""));
    }

    private boolean isLink(String permissions) {
        return (permissions.startsWith(""));
    }

    /**
     * Tries patterns[10], then patterns[9]. Either way the year is set to the current one and
     * adjustYear is applied. A ParseException from patterns[9] reaches the caller.
     */
    public Date parseDate(String date) throws ParseException {
        Date rDate = null;
        try {
            rDate = (new SimpleDateFormat(patterns[10], Locale.US)).parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(rDate);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year);
            rDate = this.adjustYear(calendar.getTime(), calendar, year);
        } catch (ParseException pe) {
            rDate = (new SimpleDateFormat(patterns[9], Locale.US)).parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(rDate);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year);
            rDate = this.adjustYear(calendar.getTime(), calendar, year);
        }
        return rDate;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Moves the date back one year when it lies after now, and changes the passed calendar in
     * doing so. For example, December 1 of the current year, checked in June, becomes December 1
     * of the previous year.
     */
    private Date adjustYear(Date synthDate, Calendar localCalendar, int year) {
        Date tmp = new Date();
        if (synthDate.after(tmp)) {
            localCalendar.set(Calendar.YEAR, --year);
            synthDate = localCalendar.getTime();
        }
        return synthDate;
    }

    private void logLine(String line) {
        // Looks the logger up by name on each call, and logs the line only when FINE is enabled.
        Logger parserLog = Logger.getLogger(patterns[8]);
        if (parserLog.isLoggable(Level.FINE)) {
            parserLog.log(Level.FINE, line);
        }
    }

    private static char[] toXorChars(String str) {
        // Copies the text into a char array; text of exactly one character gets that character
        // altered before it is returned.
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x0b;
        return chars;
    }

    private static String xorDecode(char[] str) {
        // Changes the given array in place, with a key that repeats every five positions, and
        // returns the interned string used as a class constant.
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= i % 5 == 0 ? 0x74 : i % 5 == 1 ? 0x05 : i % 5 == 2 ? 0x39 : i % 5 == 3 ? 0x71 : 0x0b;
        }
        return new String(str).intern();
    }

}
