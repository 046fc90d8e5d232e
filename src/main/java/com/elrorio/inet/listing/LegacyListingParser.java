package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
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

/**
 * An {@link EntryParser} for directory listings whose lines have at
 * least nine whitespace-separated fields.
 */
public class LegacyListingParser implements EntryParser {
    private static final String[] formats = new String[] {xorDecode(toXorChars(""))
                                                        , xorDecode(toXorChars(""))
                                                        , xorDecode(toXorChars(""))
                                                        , xorDecode(toXorChars(""))
                                                         };    /**
     * Parse entries from a directory listing.  A line is ignored if it
     * doesn't contain at least 9 elements when being tokenized on white
     * space.
     * 
     * @param input The reader from which to read entries.
     * 
     * @return An enumeration of parsed file entries.
     * 
     * @exception IOException On I/O error.
     */
    public Enumeration parseEntries(BufferedReader input) throws IOException {
        String s;
        Vector vector = new Vector();
            while ((s = input.readLine()) != null) {
                FileEntry2 fileEntry2 = parseLine(s);
            if (fileEntry2 != null) {
                vector.add(fileEntry2);
            }
        }
        return vector.elements();
    }

    /**
     * Returns a <code>Date</code> for the specified entry.  The current
     * year is used if the entry's date parses with the primary format.
     * 
     * @param fileEntry2 The entry to parse.
     * @param timezone A <code>TimeZone</code>, or null for the default.
     * @param locale A <code>Locale</code>, or null for <code>Locale.US</code>.
     * 
     * @return The <code>Date</code>.
     * 
     * @exception ParseException if there is an error parsing the date from the 
     * fileEntry2.
     */
    public Date parseWithZone(FileEntry2 fileEntry2, TimeZone timezone, Locale locale) throws ParseException {
        Object object = null;
        Date date1;
        try {
            SimpleDateFormat simpledateformat;

            if (locale != null) {
                simpledateformat = new SimpleDateFormat(formats[2], locale);
            } else {
                simpledateformat = new SimpleDateFormat(formats[2], Locale.US);
            }
            if (timezone != null) {
                simpledateformat.setTimeZone(timezone);
            }
            Date d1 = simpledateformat.parse(fileEntry2.getDate() + " " + fileEntry2.getTime());
            Calendar calendar = new GregorianCalendar();
            int year = calendar.get(1);
            calendar.setTime(d1);
            calendar.set(1, year);
            date1 = calendar.getTime();
        } catch (ParseException _ex) {
            if (locale != null) {
                date1 = new SimpleDateFormat(formats[1], locale).parse(fileEntry2.getDate() + " " + fileEntry2.getTime());
            } else {
                date1 = new SimpleDateFormat(formats[1], Locale.US).parse(fileEntry2.getDate() + " " + fileEntry2.getTime());
            }
        }
        return date1;
    }

    /**
     * Returns a <code>Date</code> for the specified file.  Calls 
     * {@link #parseWithZone}.
     * 
     * @param fileEntry2 The entry to which the date is being parsed.
     * 
     * @return The <code>Date</code>.
     * 
     * @exception ParseException On error parsing a date.
     */
    public Date parseDate(FileEntry2 fileEntry2) throws ParseException {
        return parseWithZone(fileEntry2, null, null);
    }
    private FileEntry2 parseLine(String s) {
        StringTokenizer tokenizer = new StringTokenizer(s);
        if (tokenizer.countTokens() < 9) {
            return null;
        } else {
            FileEntry2 fileEntry2 = new FileEntry2("", s, this);
                       String s1 = tokenizer.nextToken();
                              fileEntry2.setPermissions(s1);
                              s1 = tokenizer.nextToken();
                              s1 = tokenizer.nextToken();
                              fileEntry2.setOwner(s1);
                              s1 = tokenizer.nextToken();
                              fileEntry2.setGroup(s1);
                              s1 = tokenizer.nextToken();
                              fileEntry2.setSize(s1);
                              s1 = tokenizer.nextToken();
                              s1 = s1 + " " + tokenizer.nextToken();
                              fileEntry2.setDate(s1);
                              s1 = tokenizer.nextToken();
            if (s1.indexOf("") == -1) {
                fileEntry2.setTime(formats[0]);
            } else {
                fileEntry2.setTime(s1);
            }
                             StringBuffer buffer = new StringBuffer();
            while (tokenizer.hasMoreTokens()) {
                buffer.append(tokenizer.nextToken());
                if (tokenizer.hasMoreTokens()) {
                    buffer.append(" ");
                }
            }
            fileEntry2.setFilename(buffer.toString());
            return fileEntry2;
        }
    }

    /**
     * Parse a date, replacing its year with the current year.
     * 
     * @param s The date in the specified format.
     * 
     * @return The Date, or null if the string cannot be parsed.
     */
    public Date parseDate(String s) throws ParseException {
        Date date = null;
        try {
                  SimpleDateFormat sdf1 = new SimpleDateFormat(formats[3], Locale.US);
                                    date = sdf1.parse(s);
                  Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(date);
                                    calendar.set(1, Calendar.getInstance().get(1));
                                    date = calendar.getTime();
        } catch (ParseException _ex) {
            date = null;
        }
        return date;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 11;
        }
        return a;
    }
    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= "e$ \u0005\u000b".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
