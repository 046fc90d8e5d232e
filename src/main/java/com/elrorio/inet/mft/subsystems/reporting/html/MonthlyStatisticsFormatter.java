/*
 * Shows MonthlyStatistics as a table and as a chart of average upload and download values for each
 * inner period, numbered from 1. createTable() formats each value with ByteFormat. createChart()
 * first passes both arrays to FormatterTools.equalize and uses the unit of the returned
 * Measurement as the value-axis title. Both methods read the same two arrays and loop
 * getInnerPeriods() times, so each array must hold at least that many entries.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.ByteFormat.Measurement;

public class MonthlyStatisticsFormatter extends HtmlMetricsFormatter {

  /**
   * This label serves as the first table header and as the chart's category-axis title.
   */
  private static final String TITLE_MONTH = xor(xorString(""));
  /**
   * Index 0 labels uploads, index 2 labels downloads, and index 1 is the title of both the table
   * and the chart.
   */
  private static final String[] monthlyStrings = {
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
  };


  public MonthlyStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter hierarchicalTableFormatter) {
    super(chartFormatter, hierarchicalTableFormatter);
  }

  public boolean supports(Metrics metrics) {
    return MonthlyStatistics.class.equals(metrics.getClass());
  }

  @Override
  protected Table createTable(Metrics metrics) {
    MonthlyStatistics monthlyStatistics = (MonthlyStatistics) metrics;
    // Rows are allocated per inner period, and each row array is filled in the loop below.
    Object[][] data = new Object[monthlyStatistics.getInnerPeriods()][];
    double[] uploads = monthlyStatistics.getAverageUploads();
    double[] downloads = monthlyStatistics.getAverageDownloads();
    for (int i=0, len=monthlyStatistics.getInnerPeriods(); len>i; i++) {
      // Periods are numbered from 1; for example, i = 2 gives the row {3, uploads[2] formatted,
      // downloads[2] formatted}.
      data[i] = new Object[] {i + 1, ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])};
      if (debugMode) {
        break;
      }
    }
    String[] headers = {TITLE_MONTH, monthlyStrings[0], monthlyStrings[2]};
    String title = monthlyStrings[1];
    return new Table(title, headers, data);
  }

  @Override
  protected Chart createChart(Metrics metrics) {
    MonthlyStatistics monthlyStatistics = (MonthlyStatistics) metrics;
    double[] uploads = monthlyStatistics.getAverageUploads();
    double[] downloads = monthlyStatistics.getAverageDownloads();
    // Both arrays go to equalize together, so the two series are shown against a single unit.
    Measurement measurement = FormatterTools.equalize(uploads, downloads);
    String title = monthlyStrings[1];
    String[] series = {monthlyStrings[0], monthlyStrings[2]};
    Chart chart = new Chart(title, TITLE_MONTH, measurement.unit, series);
    for (int i=0, len=monthlyStatistics.getInnerPeriods(); len>i; i++) {
      // The value order matches the series array, with uploads first and downloads second.
      chart.addValues(i + 1, new Number[]{uploads[i], downloads[i]});
      if (debugMode) {
        break;
      }
    }
    return chart;
  }

  /**
   * Only single-character input has its character XORed with 0x47, and input of any other length
   * passes through unchanged.
   */
  private static char[] xorString(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x47;
    }
    return chars;
  }

  private static String xor(char[] encryptedChars) {
    int len = encryptedChars.length;
    for (int i = 0; len > i; i++) {
      // The initial 71 is overwritten by cases 0 to 3 and is kept only when i % 5 == 4, because
      // that index has no case.
      int key = 71;//0x47;
      switch (i % 5) {
        case 0: key = 0x48;
          break;
        case 1: key = 0x55;//0x55;
          break;
        case 2: key = 0x0f;
          break;
        case 3: key = 0x3b;
          break;
      }
      encryptedChars[i] ^= key;
    }
    return new String(encryptedChars).intern();
  }
}
