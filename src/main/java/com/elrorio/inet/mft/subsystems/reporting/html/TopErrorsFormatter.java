/*
 * Turns a TopErrors metrics object into a table of at most 50 rows and a chart of at most 5
 * values, each pairing an error string with the count from getErrorCount. supports accepts only
 * objects whose runtime class is exactly TopErrors, which is why createTable and createChart can
 * cast without a check. Both builders read getErrors in the order it returns, cap the number of
 * rows, and pass that capped number to getTitle. The two column labels are built once, at class
 * load, by running toChars and then decode.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsFormatter extends HtmlMetricsFormatter {

    private static final String ERROR = decode(toChars(""));
    private static final String COUNT = decode(toChars(""));

    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopErrorsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Compares classes for equality instead of using instanceof, so a subclass of TopErrors is
        // not accepted.
        return  TopErrors.class.equals(metrics.getClass());
    }

    protected Table createTable(Metrics metrics) {
        int j = !debugMode ? 0 : 1;
        TopErrors topErrors = (TopErrors) metrics;
        String[] errors = topErrors.getErrors();
        // Takes the smaller of the array length and MAX_TABLE_ENTRIES: 80 errors give 50 rows, 3
        // errors give 3 rows, and an empty array gives a table with no rows.
        int rowsNumber = errors.length < MAX_TABLE_ENTRIES ? errors.length : MAX_TABLE_ENTRIES;
        Object[][] values = new Object[rowsNumber][];
        for (int i = 0; i < rowsNumber; i++) {
            String error = errors[i];
            long errorCount = topErrors.getErrorCount(error);
            // The primitive count is autoboxed to a Long so that it fits in the Object row.
            Object[] row = {error, errorCount};
            values[i] = row;
            if (j == 0) continue;
            if (j != 0) break;
        }

        String[] columnNames = {ERROR, COUNT};
        String title = getTitle(metrics, rowsNumber);
        return new Table(title, columnNames, values);
    }

    protected Chart createChart(Metrics metrics) {
        int i = !debugMode ? 0 : 1;
        TopErrors topErrors = (TopErrors) metrics;
        String[] errors = topErrors.getErrors();
        // With the chart limit of 5, an array of 8 errors gives 5 chart values, taken from the
        // front of the array.
        int rowsNumber = errors.length < MAX_CHART_ENTRIES ? errors.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, rowsNumber);
        Chart chart = new Chart(title, ERROR, COUNT);
        for (int j = 0; j < rowsNumber; j++) {
            String error = errors[j];
            long errorCount = topErrors.getErrorCount(error);
            chart.addValue(error, new Long(errorCount));
            if (i == 0) continue;
            if (i != 0) break;
        }

        return chart;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The extra XOR is applied only when the input has exactly one character; longer input
            // is returned as it was split.
            chars[0] ^= 0x66;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i, len = chars.length;
        for (i = 0; i < len; i++) {
            // Each char is XORed with one of five keys, chosen by its index mod 5, so indexes 0
            // and 5 use the same key. Interning the result lets equal labels share one instance.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x1b : i % 5 == 1 ? 0x25 : i % 5 == 2 ? 0x5d : i % 5 == 3 ? 0x5c : 0x66));
        }

        return new String(chars).intern();
    }
}
