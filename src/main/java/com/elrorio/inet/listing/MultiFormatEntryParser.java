package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parses listings whose first line starts with a digit and hands all other
 * listings on to a <code>UnixListingParser</code>
 */
public class MultiFormatEntryParser implements EntryParser {
  private UnixListingParser delegate = null;
  /**
   * Entries 0 to 2 are date patterns, entry 3 marks a directory entry and
   * entry 4 separates the lines of a listing that is handed on to the delegate
   */
  private static final String[] dateFormats = {
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),fromXorChars(toXorChars("")),
      fromXorChars(toXorChars(""))
  };

  public Enumeration parseEntries(BufferedReader r) throws IOException {
    Vector v = new Vector();
    String line = r.readLine();
    if (line != null) {
      if (Character.isDigit(line.charAt(0))) {
        // First line starts with a date, parse it here.
        FileEntry2 entry = parseEntry(line);
        if (entry != null) {
          v.addElement(entry);
        }
      } else { // otherwise the whole listing goes to the delegate
        StringBuffer buf = new StringBuffer();
        buf.append(line);
        buf.append(dateFormats[4]);
        while ((line = r.readLine()) != null) {
          buf.append(line);
          buf.append(dateFormats[4]);
        }
        StringReader sr = new StringReader(buf.toString());
        delegate = new UnixListingParser();

        return delegate.parseEntries(new BufferedReader(sr));
      }
    }
    while ((line = r.readLine()) != null) {
      FileEntry2 entry = parseEntry(line);

      if (entry != null) {
        v.addElement(entry);
      }
    }

    return (v.elements());
  }
  public Date parseDate(FileEntry2 entry, TimeZone t, Locale l) throws
      ParseException {
    if (delegate != null) {
      return delegate.parseDate(entry, t, l);
    }
    Date d = null;
    SimpleDateFormat dt;

    if (l != null) {
      dt = new SimpleDateFormat(dateFormats[2], l);
    }
    else {
      dt = new SimpleDateFormat(dateFormats[2], Locale.US);
    }
    if (t != null) {
      dt.setTimeZone(t);
    }

    d = dt.parse(entry.getDate() + " " + entry.getTime());

    return d;
  }
  public Date parseDate(FileEntry2 entry) throws ParseException {
    return parseDate(entry, null, null);
  }

  /**
   * Parses a line made of date, time, size or directory marker, and file name
   */
  private FileEntry2 parseEntry(String line) {
    StringTokenizer st = new StringTokenizer(line);
    if (st.countTokens() < 4) {
      return null;
    }
    FileEntry2 entry = new FileEntry2("", line, this);
    entry.setDate (st.nextToken());
    entry.setTime (st.nextToken());
    String length = st.nextToken();
    if (length.equalsIgnoreCase(dateFormats[3])) {
      entry.setDirectory(true);
    } else {
      entry.setSize(length);
    }
    entry.setFilename (extractFileName(line));
    entry.setLinkCount (1);

    return (entry);
  }
  /** ********************************************
   * Extract the file name from a raw listing line:
   * the rest of the line from the fourth token on
   **/
  private String extractFileName(String line) {
    StringBuffer name = null;

    int pos = findNameOffset(line);

    return (line.substring(pos));
  }
  /** ******************************************
   * Locate the position of the first letter of the file name, the fourth token of the line.
   **/
  private int findNameOffset(String line) {
    StringTokenizer st = new StringTokenizer(line, " ", true);
    int i = 0;
    int tokensFound = 0;

    while (st.hasMoreElements()) {
      String s = st.nextToken();
      if (s.equals(" ")) {
        i++;
        continue;
      }
      tokensFound++;
      if (tokensFound == 4) {
        break;
      }
      i += s.length();
    }

    return (i);
  }

  /**
   * Parses a date string
   *
   * @param dateString date string
   * @return corresponding date
   */
  public Date parseDate(String dateString) throws ParseException {
    if (delegate != null) {
      return delegate.parseDate(dateString);
    }

    Date d = null;
    SimpleDateFormat df = null;
    try {
      df = new SimpleDateFormat(dateFormats[1]);
      d = df.parse(dateString);
    }
    catch (ParseException p) { // Incorrect date, try another.
      df = new SimpleDateFormat(dateFormats[0]);
      d = df.parse(dateString);
    }

    return d;
  }

  private static char[] toXorChars(String key) {
    char[] array = key.toCharArray();
    if (array.length == 1) {
      array[0] ^= 0x1e;
    }
    return array;
  }

  private static String fromXorChars(char[] array) {
    int length = array.length;
    for (int i = 0; i < length; i++) {
      array[i] ^= i % 5 == 0 ? '\033'
                  : i % 5 == 1 ? '\026'
                  : i % 5 == 2 ? 'l'
                  : i % 5 == 3 ? '>' : '\036';
    }
    return new String(array).intern();
  }
}
