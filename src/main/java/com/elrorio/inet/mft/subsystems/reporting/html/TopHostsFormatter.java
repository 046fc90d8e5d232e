/*
 * Turns a TopHosts metrics object into a table of at most 50 rows and a chart of at most 5 values,
 * each pairing an IP string from getHosts with the count from getSessionCount. Only objects whose
 * class is exactly TopHosts are supported, and both createTable and createChart cast on that
 * basis. Hosts are taken in the array's own order, and the capped count is passed to getTitle. The
 * IP and SESSIONS labels are built at class load by toChars and then decode.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;

public class TopHostsFormatter extends HtmlMetricsFormatter {

    private static final String IP = decode(toChars(""));
    private static final String SESSIONS = decode(toChars(""));

    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopHostsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Exact class comparison, so a subclass of TopHosts returns false.
        return  TopHosts.class.equals(metrics.getClass());
    }

    protected Table createTable(Metrics metrics) {
        int j = !debugMode ? 0 : 1;
        TopHosts hosts = (TopHosts) metrics;
        String[] ips = hosts.getHosts();
        // For example, 64 hosts give 50 rows, 2 hosts give 2 rows, and an empty array gives no
        // rows.
        int rowsNumber = ips.length < MAX_TABLE_ENTRIES ? ips.length : MAX_TABLE_ENTRIES;
        Object[][] values = new Object[rowsNumber][];
        for (int i = 0; i < rowsNumber; i++) {
            String ip = ips[i];
            long count = hosts.getSessionCount(ip);
            // The session count is autoboxed into the Object row.
            Object[] row = {ip, count};
            values[i] = row;
            if (j == 0) continue;
            if (j != 0) break;
        }

        String[] columnNames = {IP, SESSIONS};
        String title = getTitle(metrics, rowsNumber);
        return new Table(title, columnNames, values);
    }

    protected Chart createChart(Metrics metrics) {
        int i = !debugMode ? 0 : 1;
        TopHosts hosts = (TopHosts) metrics;
        String[] ips = hosts.getHosts();
        // With the chart limit of 5, 11 hosts give the first 5 as chart values.
        int rowsNumber = ips.length < MAX_CHART_ENTRIES ? ips.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, rowsNumber);
        Chart chart = new Chart(title, IP, SESSIONS);
        for (int j = 0; j < rowsNumber; j++) {
            String ip = ips[j];
            long count = hosts.getSessionCount(ip);
            chart.addValue(ip, new Long(count));
            if (i == 0) continue;
            if (i != 0) break;
        }

        return chart;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character string gets this XOR first.
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i, len = chars.length;
        for (i = 0; i < len; i++) {
            // Cycles through five XOR keys by index mod 5, then interns the result.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x60 : i % 5 == 1 ? 0x47 : i % 5 == 2 ? 0x0f : i % 5 == 3 ? 0x18 : 0x15));
        }

        return new String(chars).intern();
    }
}
