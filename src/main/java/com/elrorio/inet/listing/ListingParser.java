/*
 * Turns a directory listing into FileEntry2 records, one per line that has at least six
 * whitespace-separated fields and a recognised marker in the fifth. parseEntries reads the reader
 * to its end and hands each line to parseLine, which fills group, size, date, time, directory flag
 * and file name in token order. The two parseDate methods later turn stored text into a Date,
 * trying one format and falling back to another. The marker strings and date patterns are computed
 * once at class load; each parse builds its own SimpleDateFormat.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ListingParser implements EntryParser {
    /**
     * Serves two roles: parseLine accepts a fifth token equal to it, and a fifth token starting
     * with it marks the entry as a directory.
     */
    private static final String prefix = xorDecode(toXorChars(""));
    private static final String   emptyMarker = xorDecode(toXorChars(""));
    private static final String[] formats = new String[] {xorDecode(toXorChars(""))
                                                        , xorDecode(toXorChars(""))
                                                        , xorDecode(toXorChars(""))
                                                        , xorDecode(toXorChars(""))
                                                         };

    public Enumeration parseEntries(BufferedReader input) throws IOException {
        String s;
        Vector vector = new Vector();

        while ((s = input.readLine()) != null) {
            FileEntry2 fileEntry2;

            // Lines that parseLine rejects are dropped silently; accepted entries keep their input
            // order.
            if ((fileEntry2 = parseLine(s)) != null) {
                vector.add(fileEntry2);
            }
        }

        return vector.elements();
    }

    private FileEntry2 parseLine(String s) {
        StringTokenizer tokenizer = new StringTokenizer(s);

        // Six is the minimum for four fields, the marker token and at least one name token.
        if (tokenizer.countTokens() < 6) {
            return null;
        } else {
            FileEntry2 fileEntry2     = new FileEntry2("", s, this);
                       String s1      = tokenizer.nextToken();
                              fileEntry2.setGroup(s1);
                              s1      = tokenizer.nextToken();
                              fileEntry2.setSize(s1);
                              s1      = tokenizer.nextToken();
                              fileEntry2.setDate(s1);
                              s1      = tokenizer.nextToken();
                              fileEntry2.setTime(s1);
                              s1      = tokenizer.nextToken();

            // A fifth token equal to neither emptyMarker nor prefix rejects the whole line.
            if (isNotPlaceholder(s1)) {
                return null;
            } else {
                fileEntry2.setDirectory(!lacksPrefix(s1));
                s1 = joinRemaining(tokenizer);
                      fileEntry2.setFilename(s1);
                return fileEntry2;
            }
        }
    }

    /**
     * Joins the leftover tokens with single spaces and trims the leading one, so tokens "my" and
     * "notes.txt" give "my notes.txt"; runs of spaces inside a name collapse to one.
     */
    private String joinRemaining(StringTokenizer stringtokenizer) {
        String s = "";
        while (stringtokenizer.hasMoreElements()) {
            s = s + " " + stringtokenizer.nextToken();
        }
        return s.trim();
    }

    private boolean lacksPrefix(String s) {
        boolean result = false;
        if (!s.startsWith(prefix)) {
            result = true;
        }
        return result;
    }

    private boolean isNotPlaceholder(String s) {
        boolean result = true;
        if (s.equals(emptyMarker) || s.equals(prefix)) {
            result = false;
        }
        return result;
    }

    public Date parseDate(String s) throws ParseException {
        Object object = null;
        Date date;
        try {
            // If both patterns fail, the second ParseException reaches the caller; the default
            // locale and time zone apply.
            SimpleDateFormat sdf1 = new SimpleDateFormat(formats[3]);
            date = sdf1.parse(s);
        } catch (ParseException e) {
            SimpleDateFormat sdf2 = new SimpleDateFormat(formats[2]);
            date = sdf2.parse(s);
        }
        return date;
    }

    public Date parseDate(FileEntry2 fileEntry2) throws ParseException {
        Object object = null;
        Date date;

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat(formats[1]);
            date = sdf1.parse(fileEntry2.getDate() + " " + fileEntry2.getTime());
        } catch (ParseException e) {
            SimpleDateFormat sdf2 = new SimpleDateFormat(formats[0]);
            date = sdf2.parse(fileEntry2.getDate() + " " + fileEntry2.getTime());
        }
        return date;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 31;
        }
        return a;
    }

    /**
     * XORs each character with a five-character key chosen by index modulo 5, then interns the
     * result.
     */
    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= "lD\u00137\u001f".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
