/*
 * Turns a TopUsers metrics object into a table of at most 50 rows and a chart of at most 5 values,
 * each pairing a username with its count from getSessionCount. supports matches only objects whose
 * runtime class is exactly TopUsers, which makes the casts in createTable and createChart hold.
 * Usernames are taken in the order getUsernames returns them. The number of rows actually used,
 * not the full array length, is what getTitle receives. The USERNAME and SESSIONS labels are
 * computed once, at class load, through toChars and decode.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;

public class TopUsersFormatter extends HtmlMetricsFormatter {

    private static final String USERNAME = decode(toChars(""));
    private static final String SESSIONS = decode(toChars(""));

    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopUsersFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Exact class equality, so an instance of a subclass of TopUsers is rejected.
        return  TopUsers.class.equals(metrics.getClass());
    }

    protected Table createTable(Metrics metrics) {
        int j = !debugMode ? 0 : 1;
        TopUsers users = (TopUsers) metrics;
        String[] usernames = users.getUsernames();
        // Uses the lower of the array length and 50: 90 users give 50 rows, 5 users give 5 rows,
        // and an empty array gives an empty table.
        int rowsNumber = usernames.length < MAX_TABLE_ENTRIES ? usernames.length : MAX_TABLE_ENTRIES;

        Object[][] values = new Object[rowsNumber][];
        for (int i = 0; i < rowsNumber; i++) {
            String username = usernames[i];
            long count = users.getSessionCount(username);
            // The session count is autoboxed so that it fits in the Object row.
            Object[] row = {username, count};
            values[i] = row;
            if (j == 0) continue;
            if (j != 0) break;
        }

        String[] columnNames = {USERNAME, SESSIONS};
        String title = getTitle(metrics, rowsNumber);
        return new Table(title, columnNames, values);
    }

    protected Chart createChart(Metrics metrics) {
        int i = !debugMode ? 0 : 1;
        TopUsers users = (TopUsers) metrics;
        String[] usernames = users.getUsernames();
        // With the chart cap of 5, 20 usernames give 5 chart values and a title computed from 5.
        int rowsNumber = usernames.length < MAX_CHART_ENTRIES ? usernames.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, rowsNumber);
        Chart chart = new Chart(title, USERNAME, SESSIONS);
        for (int j = 0; j < rowsNumber; j++) {
            String username = usernames[j];
            long count = users.getSessionCount(username);
            chart.addValue(username, new Long(count));
            if (i == 0) continue;
            if (i != 0) break;
        }

        return chart;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The extra XOR is applied only when the input is a single character.
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i, len = chars.length;
        for (i = 0; i < len; i++) {
            // Runs each char through a five-key XOR that repeats with the index mod 5, then
            // interns the resulting String.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x07 : i % 5 == 1 ? 0x63 : i % 5 == 2 ? 0x37 : i % 5 == 3 ? 0x45 : 0x26));
        }

        return new String(chars).intern();
    }
}
