/*
 * Shows downloaded file names with their counts, with up to 50 table rows and up to 5 chart
 * entries. Both methods read the first entries of getFilenames() as given and look up each count
 * with getFileCount, so the caps assume the most important names come first. Each title comes from
 * the base class getTitle together with the number of entries shown.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;

public class TopDownloadsFormatter extends HtmlMetricsFormatter {

  /**
   * FILE heads the name column and the category axis, and COUNT heads the count column and the
   * value axis.
   */
  private static final String FILE = xor(xorString(""));
  private static final String COUNT = xor(xorString(""));

  private static final int MAX_TABLE_ENTRIES = 50;
  private static final int MAX_CHART_ENTRIES = 5;

  public TopDownloadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
    super(chartFormatter, tableFormatter);
  }

  public boolean supports(Metrics metrics) {
    return TopDownloads.class.equals(metrics.getClass());
  }

  @Override
  protected Table createTable(Metrics metrics) {
    TopDownloads topDownloads = (TopDownloads) metrics;
    String[] keys = topDownloads.getFilenames();
    // The row count is min(length, 50), so an empty array gives an empty table.
    int len = keys.length < MAX_TABLE_ENTRIES ? keys.length : MAX_TABLE_ENTRIES;
    Object[][] data = new Object[len][];
    for (int i = 0; len > i; i++) {
      String filename = keys[i];
      long count = topDownloads.getFileCount(filename);
      data[i] = new Object[]{filename, count};
      if (debugMode) {
        break;
      }
    }
    String[] headers = {FILE, COUNT};
    // The capped length goes into the title, so it matches the rows that are shown.
    String title = getTitle(metrics, len);
    return new Table(title, headers, data);
  }

  @Override
  protected Chart createChart(Metrics metrics) {
    TopDownloads topDownloads = (TopDownloads) metrics;
    String[] keys = topDownloads.getFilenames();
    // The chart shows at most 5 files, taken from the front of the array.
    int len = keys.length < MAX_CHART_ENTRIES ? keys.length : MAX_CHART_ENTRIES;
    String title = getTitle(metrics, len);
    Chart chart = new Chart(title, FILE, COUNT);
    for (int i = 0; len > i; i++) {
      String filename = keys[i];
      long count = topDownloads.getFileCount(filename);
      chart.addValue(filename, new Long(count));
      if (debugMode) {
        break;
      }
    }
    return chart;
  }

  /**
   * Only single-character input has its character XORed with 0x01.
   */
  private static char[] xorString(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x01;
    }
    return chars;
  }

  private static String xor(char[] encryptedChars) {
    int len = encryptedChars.length;
    for (int i = 0; len > i; i++) {
      // The value 1 applies only when i % 5 == 4, because that index has no case.
      int key = 1;//0x01;
      switch (i % 5) {
        case 1: key = 0x33;
          break;
        case 2: key = 0x3a;
          break;
        case 3: key = 0x39;
          break;
        case 0: key = 0x42;
          break;
      }
      encryptedChars[i] ^= key;
    }
    return new String(encryptedChars).intern();
  }
}
