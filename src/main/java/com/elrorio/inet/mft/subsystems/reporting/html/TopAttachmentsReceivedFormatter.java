/*
 * Lists received attachment file names with their counts, with at most 50 rows in the table and 5
 * entries in the chart. Both methods take the leading entries of getFilenames() in the order it
 * returns them and look up each count by name. The caps therefore keep the top entries only if
 * that array is already ranked. The title comes from the base class getTitle and is given the
 * capped count.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;

public class TopAttachmentsReceivedFormatter extends HtmlMetricsFormatter {

  /**
   * FILE names the first column and the chart's category axis, and COUNT names the second column
   * and the value axis.
   */
  private static final String FILE = xor(xorString(""));
  private static final String COUNT = xor(xorString(""));

  private static final int MAX_TABLE_ENTRIES = 50;
  private static final int MAX_CHART_ENTRIES = 5;

  public TopAttachmentsReceivedFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
    super(chartFormatter, tableFormatter);
  }

  public boolean supports(Metrics metrics) {
    return TopAttachmentsReceived.class.equals(metrics.getClass());
  }

  @Override
  protected Table createTable(Metrics metrics) {
    TopAttachmentsReceived topAttachments = (TopAttachmentsReceived) metrics;
    String[] keys = topAttachments.getFilenames();
    // This is the minimum of the array length and 50; for example, 73 names give 50 rows and 12
    // names give 12.
    int len = keys.length < MAX_TABLE_ENTRIES ? keys.length : MAX_TABLE_ENTRIES;
    Object[][] data = new Object[len][];
    for (int i = 0; len > i; i++) {
      String filename = keys[i];
      long count = topAttachments.getFileCount(filename);
      data[i] = new Object[]{filename, count};
      if (debugMode) {
        break;
      }
    }
    String[] headers = {FILE, COUNT};
    // The capped len is passed rather than the full name count, so the title reflects the number
    // of rows actually shown.
    String title = getTitle(metrics, len);
    return new Table(title, headers, data);
  }

  @Override
  protected Chart createChart(Metrics metrics) {
    TopAttachmentsReceived topAttachments = (TopAttachmentsReceived) metrics;
    String[] keys = topAttachments.getFilenames();
    // The chart takes at most 5 entries; for example, 3 names give 3 entries.
    int len = keys.length < MAX_CHART_ENTRIES ? keys.length : MAX_CHART_ENTRIES;
    String title = getTitle(metrics, len);
    Chart chart = new Chart(title, FILE, COUNT);
    for (int i = 0; len > i; i++) {
      String filename = keys[i];
      long count = topAttachments.getFileCount(filename);
      // The count is boxed as a Long to serve as the chart value for this file name.
      chart.addValue(filename, new Long(count));
      if (debugMode) {
        break;
      }
    }
    return chart;
  }

  /**
   * Only single-character input is XORed, here with 0x23.
   */
  private static char[] xorString(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x23;
    }
    return chars;
  }

  private static String xor(char[] encryptedChars) {
    int len = encryptedChars.length;
    for (int i = 0; len > i; i++) {
      // The value 35 is kept only when i % 5 == 4, because that index has no case.
      int key = 35;//0x23;
      switch (i % 5) {
        case 1: key = 0x06;
          break;
        case 2: key = 0x4e;
          break;
        case 3: key = 0x4c;
          break;
        case 0: key = 0x26;
          break;
      }
      encryptedChars[i] ^= key;
    }
    return new String(encryptedChars).intern();
  }
}
