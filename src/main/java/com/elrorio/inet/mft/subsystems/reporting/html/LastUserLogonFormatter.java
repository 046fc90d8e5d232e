/*
 * Turns a LastUserLogon metrics object into a two-column table for the HTML report, with user
 * names in the first column and formatted logon dates in the second. supports() accepts only that
 * exact class, and createTable() builds the rows. The chart and table formatters given to the
 * constructor are handed to the base class. The title, the headers and the date pattern come from
 * a static array that is built once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LastUserLogonFormatter extends HtmlMetricsFormatter {

  /**
   * Index 0 and index 2 are the column headers, index 1 is the table title and index 3 is the
   * SimpleDateFormat pattern.
   */
  private static final String[] logonStrings = {
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString(""))
  };

  public LastUserLogonFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
    super(chartFormatter, tableFormatter);
  }

  public boolean supports(Metrics metrics) {
    // The check compares classes exactly, so a subclass of LastUserLogon is not accepted.
    return LastUserLogon.class.equals(metrics.getClass());
  }

  @Override
  protected Table createTable(Metrics metrics) {
    LastUserLogon lastUserLogon = (LastUserLogon) metrics;
    String title = logonStrings[1];
    Map logons = lastUserLogon.getLogons();
    // The map keys are copied into a list and sorted, so rows follow natural String order whatever
    // order the map iterates in.
    List users = new LinkedList(logons.keySet());
    Collections.sort(users);
    // There is one row per map entry, so an empty map gives a table with no rows.
    Object[][] data = new Object[logons.size()][2];
    DateFormat dateFormat = new SimpleDateFormat(logonStrings[3]);
    int i = 0;
    for (Object o : users) {
      String user = (String) o;
      data[i][0] = user;
      // The value is cast to Date before formatting, and a null date makes format throw.
      data[i][1] = dateFormat.format((Date) logons.get(user));
      i++;
      if (debugMode) {
        break;
      }
    }
    return new Table(title, new String[] {logonStrings[0], logonStrings[2]}, data);
  }

  /**
   * Only input of exactly one character has that character XORed with 0x52. Empty or longer input
   * comes back as its char array, unchanged.
   */
  private static char[] xorString(String s) {
    char[] chars = s.toCharArray();
    if (chars.length==1) {
      chars[0] ^= 0x52;
    }
    return chars;
  }

  /**
   * Each character is XORed in place with a key picked by index mod 5; for example, index 6 takes
   * the index-1 key 0x6c. The result is then interned.
   */
  private static String xor(char[] encryptedChars) {
    int len = encryptedChars.length;
    for (int i=0; len>i; i++) {
      int key = 0;
      switch (i % 5) {
        case 0: key = 0x7b;
          break;
        case 1: key = 0x6c;
          break;
        case 2: key = 0x1a;
          break;
        case 3: key = 0x74;
          break;
        default: key = 0x52;
          break;        
      }
      encryptedChars[i] ^= key;
    }
    return new String(encryptedChars).intern();
  }
}
