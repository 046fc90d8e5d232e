/*
 * Renders a report as text by reading a template from a data source and replacing a report-name
 * tag and a body tag in it. The body is built by finding, for each metrics entry, a formatter in
 * the collection that supports it and joining their outputs. Entries with no formatter are logged
 * as warnings instead of rendered. Any failure while loading or formatting is wrapped in a
 * FormatterException. The tags and other string constants are produced once at class load by
 * decode.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter.FormatterException;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TemplateReportFormatter implements ReportFormatter {

  /**
   * Both tags are built at class load and act as the placeholders that format replaces.
   */
  private static final String REPORT_NAME_TAG = decode(prepare(""));
  private static final String BODY_TAG = decode(prepare(""));
  private final DataSource templateFile;
  private final Collection<MetricsFormatter> metricsFormatters;

  public TemplateReportFormatter(DataSource templateFile, Collection<MetricsFormatter> metricsFormatters) {
    Assert.notNull(templateFile);
    this.templateFile = templateFile;
    Assert.notNull(metricsFormatters);
    this.metricsFormatters = metricsFormatters;
  }

  public String getMimeType() {
    return str[0];
  }

  /**
   * The name tag is replaced before the body is built, and the body is inserted last, so text
   * inside the report name is scanned for the body tag too. Catching Exception also wraps runtime
   * errors, such as those from a null report.
   */
  public String format(Report report, FormatterEnvironment environment) throws FormatterException {
    try {
      String result = loadTemplate();
      result = result.replace(REPORT_NAME_TAG, report.getName());
      String markup = formatMetricses(report.getMetricses(), environment);
      result = result.replace(BODY_TAG, markup);
      return result;
    } catch (Exception e) {
      throw new FormatterException(e);
    }
  }

  private String loadTemplate() throws IOException {
    // The whole stream is read into bytes before str[3] is applied as the charset name.
    return new String(IOTools.readFile(templateFile.getInputStream()), str[3]);
  }

  private String formatMetricses(Metrics[] metricses, FormatterEnvironment environment) throws Exception {
    // The static is read once per call; when it is nonzero the loop ends after the first entry,
    // whether or not a formatter was found for it.
    int flag = stopAfterFirst;
    StringBuilder metricsBuilder = new StringBuilder();
    for (Metrics metrics : metricses) {
      MetricsFormatter formatter = Algorithms.find(metricsFormatters, new Supports(metrics));
      // A null result means no formatter in the collection accepted this entry.
      if (formatter != null) {
        metricsBuilder.append(formatter.format(metrics, environment));
        if (flag != 0) {
          logUnsupportedMetrics(metrics);
        }
      } else {
        logUnsupportedMetrics(metrics);
      }
      if (flag != 0) {
        break;
      }
    }
    return metricsBuilder.toString();
  }

  private void logUnsupportedMetrics(Metrics metrics) {
    // The runtime class is logged, so a subclass shows its own name.
    Logger.getLogger(str[2]).log(Level.WARNING, str[1] + metrics.getClass());
  }

  // Masks the first character of a one-character constant before decoding.
  private static char[] prepare(String s) {
    // Only arrays of length one are changed; an empty string gives an empty array and longer
    // strings pass through untouched.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x76;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    int k = 0;
    char[] c = chars;
    int j = 0;
    int i = c.length;
    // The key cycles by index modulo five, so the character at index 7 takes the case 2 key. The
    // array is changed in place and the result is interned.
    while (i > j) {
      switch (j % 5) {
        case 0:
          k = 'I';
          break;

        case 1:
          k = '#';
          break;

        case 2:
          k = 'l';
          break;

        case 3:
          k = 'c';
          break;

        default:
          k = 'v';
          break;
      }
      final char c0 = c[j];
      {
        final int j0 = j;
        c[j0] = (char) (c0 ^ k);
        j++;
      }
    }
    return new String(c).intern();
  }

  /**
   * Defaults to 0, which lets every metrics entry be processed.
   */
  public static int stopAfterFirst;
  private static final String str[] = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
}
