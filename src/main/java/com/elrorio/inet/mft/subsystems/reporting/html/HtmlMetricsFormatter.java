/*
 * Base for formatters that turn one Metrics object into an HTML fragment. format asks the subclass
 * hooks createChart and createTable for a Chart and a Table, and renders each through the
 * ChartFormatter and TableFormatter given at construction. The chart part comes before the table
 * part, and a hook that returns null contributes an empty string. Image file names take their
 * numbers from a counter that every instance shares.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter.FormatterException;
import com.elrorio.util.Assert;

import java.io.File;

public abstract class HtmlMetricsFormatter implements MetricsFormatter {

    /**
     * The next number for image file names; it is shared by every instance and subclass and is
     * only advanced through nexImageId.
     */
    private static long imageId = 0;

    private final ChartFormatter chartFormat;

    private final TableFormatter tableFormat;

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Returns the current value and then increments it, so the first call gives 0 and the second
     * gives 1; because it is synchronized on the class, two callers never receive the same number.
     */
    protected static synchronized long nexImageId() {
        return imageId++;
    }

    public HtmlMetricsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
        // Both formatters are required, because format may use either one.
        Assert.notNull(chartFormat);

        this.chartFormat = chartFormat;
        Assert.notNull(tableFormat);

        this.tableFormat = tableFormat;
    }

    public String getMimeType() {
        return strings[0];
    }

    public String format(Metrics metrics, FormatterEnvironment environment) throws FormatterException {
        try {
            StringBuffer buffer = new StringBuffer();

            buffer.append(formatChart(metrics, environment.getWorkingDirectory()));
            buffer.append(formatTable(metrics));

            return buffer.toString();
        } catch (Exception e) {
            // Any failure from either part, including IO errors while saving the chart image, is
            // wrapped in a FormatterException, so no partial fragment is returned.
            throw new FormatterException(e);
        }
    }

    protected String formatChart(Metrics metrics, File workingDir) throws Exception {
        Chart chart = createChart(metrics);
        // A null chart gives an empty string; otherwise the rendered chart is followed by the
        // separator string.
        return chart != null ?
                chartFormat.
                        format(chart, workingDir, getImageFilename(metrics)) + strings[2] :
                "";
    }

    /**
     * The default for metrics without a chart; subclasses override it to supply one.
     */
    protected Chart createChart(Metrics metrics) {
        return null;
    }

    protected String formatTable(Metrics metrics) throws Exception {
        Table table = createTable(metrics);
        // A null table gives an empty string; otherwise the rendered table is followed by the same
        // separator.
        return table != null ?
                tableFormat.
                        format(table) + strings[2] :
                "";
    }

    protected Table createTable(Metrics metrics) {
        return null;
    }

    protected String getTitle(Metrics metrics, int partNumber) {
        // The part number is appended after metrics.toString() and a separator string.
        return metrics.toString() + strings[1] + partNumber + "";
    }

    protected synchronized String getImageFilename(Metrics metrics) {
        // replaceAll treats strings[3] as a regular expression and removes every match before the
        // counter value is appended, e.g. base "stats" and counter 4 give "stats4".
        String base = metrics.toString().replaceAll(strings[3], "");
        return base + String.valueOf(nexImageId());
    }

    /**
     * Static, so setting it affects every formatter at once; the chart and statistics formatters
     * read it while building their output.
     */
    public static boolean debugMode = false;

    // Strings are kept XOR-encoded and restored when the class is loaded.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR; empty and longer strings go to decode
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo five, cycling through
        // the five keys, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
