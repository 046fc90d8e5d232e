/*
 * Turns a TopExternalUploads metrics object into a table of at most 50 filename and count rows and
 * a chart of at most 5 values. Counts come from getFileCount for each name in the array that
 * getFilenames returns. supports restricts the formatter to instances whose class is exactly
 * TopExternalUploads, so both create methods cast the argument directly. Each builder uses the
 * capped row count both for iterating and for getTitle, so the title reflects the number of
 * entries actually shown. The labels are produced once, during static initialisation, by toChars
 * and then decode.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;

public class TopExternalUploadsFormatter extends HtmlMetricsFormatter {

    private static final String FILE = decode(toChars(""));
    private static final String COUNT = decode(toChars(""));

    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopExternalUploadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Uses exact class equality, so subclasses of TopExternalUploads are rejected.
        return  TopExternalUploads.class.equals(metrics.getClass());
    }

    protected Table createTable(Metrics metrics) {
        int i = !debugMode ? 0 : 1;
        TopExternalUploads uploads = (TopExternalUploads) metrics;
        String[] filenames = uploads.getFilenames();
        // Takes the minimum of the filename count and 50: 200 names give 50 rows, 12 give 12, and
        // 0 gives an empty values array.
        int rowsNumber = filenames.length < MAX_TABLE_ENTRIES ? filenames.length : MAX_TABLE_ENTRIES;
        Object[][] values = new Object[rowsNumber][];
        for (int j = 0; j < rowsNumber; j++) {
            String filename = filenames[j];
            long count = uploads.getFileCount(filename);
            // The count is autoboxed to a Long because the row is an Object array.
            Object[] row = {filename, count};
            values[j] = row;
            if (i == 0) continue;
            if (i != 0) break;
        }

        String[] columnNames = {FILE, COUNT};
        String title = getTitle(metrics, rowsNumber);
        return new Table(title, columnNames, values);
    }

    protected Chart createChart(Metrics metrics) {
        int i = !debugMode ? 0 : 1;
        TopExternalUploads uploads = (TopExternalUploads) metrics;
        String[] filenames = uploads.getFilenames();
        // The same cap applied with a limit of 5, so 6 filenames give 5 chart values.
        int rowsNumber = filenames.length < MAX_CHART_ENTRIES ? filenames.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, rowsNumber);
        Chart chart = new Chart(title, FILE, COUNT);
        for (int j = 0; j < rowsNumber; j++) {
            String filename = filenames[j];
            long count = uploads.getFileCount(filename);
            chart.addValue(filename, new Long(count));
            if (i == 0) continue;
            if (i != 0) break;
        }

        return chart;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR is applied only to single-character input; for other lengths the array is
            // returned untouched.
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i, len = chars.length;
        for (i = 0; i < len; i++) {
            // XORs every char with a key picked by its index mod 5 from five fixed values, then
            // interns the resulting String.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x10 : i % 5 == 1 ? 0x36 : i % 5 == 2 ? 0x76 : i % 5 == 3 ? 0x58 : 0x2b));
        }

        return new String(chars).intern();
    }
}
