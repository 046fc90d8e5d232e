/*
 * Lists sent attachment file names with their counts. The table is capped at 50 rows and the chart
 * at 5 entries. Each method walks the head of getFilenames() in its given order and fetches every
 * count by file name, so which files count as top depends on how that array is ordered. The base
 * class getTitle builds the title from the metrics and the capped length.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;

public class TopAttachmentsSentFormatter extends HtmlMetricsFormatter {

  /**
   * FILE and COUNT label the table columns and also the chart's category and value axes.
   */
  private static final String FILE = xor(xorString(""));
  private static final String COUNT = xor(xorString(""));

  private static final int MAX_TABLE_ENTRIES = 50;
  private static final int MAX_CHART_ENTRIES = 5;

  public TopAttachmentsSentFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
    super(chartFormatter, tableFormatter);
  }

  public boolean supports(Metrics metrics) {
    return TopAttachmentsSent.class.equals(metrics.getClass());
  }

  @Override
  protected Table createTable(Metrics metrics) {
    TopAttachmentsSent topAttachments = (TopAttachmentsSent) metrics;
    String[] filenames = topAttachments.getFilenames();
    // This is the smaller of the array length and 50; for example, 120 names give 50 rows.
    int len = filenames.length < MAX_TABLE_ENTRIES ? filenames.length : MAX_TABLE_ENTRIES;
    Object[][] data = new Object[len][];
    for (int i = 0; len > i; i++) {
      String filename = filenames[i];
      long count = topAttachments.getFileCount(filename);
      data[i] = new Object[]{filename, count};
      if (debugMode) {
        break;
      }
    }
    String[] headers = {FILE, COUNT};
    // The title receives the capped row count, not the total number of file names.
    String title = getTitle(metrics, len);
    return new Table(title, headers, data);
  }

  @Override
  protected Chart createChart(Metrics metrics) {
    TopAttachmentsSent topAttachments = (TopAttachmentsSent) metrics;
    String[] filenames = topAttachments.getFilenames();
    // With 5 as the cap, an array of 2 names gives a chart with 2 entries.
    int len = filenames.length < MAX_CHART_ENTRIES ? filenames.length : MAX_CHART_ENTRIES;
    String title = getTitle(metrics, len);
    Chart chart = new Chart(title, FILE, COUNT);
    for (int i = 0; len > i; i++) {
      String filename = filenames[i];
      long count = topAttachments.getFileCount(filename);
      chart.addValue(filename, new Long(count));
      if (debugMode) {
        break;
      }
    }
    return chart;
  }

  /**
   * Only input of exactly one character is XORed, here with 0x69.
   */
  private static char[] xorString(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x69;
    }
    return chars;
  }

  private static String xor(char[] encryptedChars) {
    int len = encryptedChars.length;
    for (int i = 0; len > i; i++) {
      // The value 105 survives only when i % 5 == 4, because cases 0 to 3 replace it.
      int key = 105;//0x69;
      switch (i % 5) {
        case 1: key = 0x05;
          break;
        case 2: key = 0x35;
          break;
        case 3: key = 0x20;
          break;
        case 0: key = 0x0c;
          break;
      }
      encryptedChars[i] ^= key;
    }
    return new String(encryptedChars).intern();
  }
}
