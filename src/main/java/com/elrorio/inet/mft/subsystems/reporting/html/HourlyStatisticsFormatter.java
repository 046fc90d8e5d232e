/*
 * Formats HourlyStatistics as an HTML chart and table of average bytes uploaded and downloaded for
 * each inner period. createTable and createChart read the same two averages arrays, walk
 * getInnerPeriods entries and number the periods from 0. Both use one shared title and the same
 * series labels, so the table and chart match. HtmlMetricsFormatter.format writes the chart before
 * the table.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;

public class HourlyStatisticsFormatter extends HtmlMetricsFormatter {

    private static final String TITLE_HOUR = decode(toChars(""));

    private static final String[] labels = {
            decode(toChars("")),

            decode(toChars("")),

            decode(toChars("")),
    };

    public HourlyStatisticsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
        super(chartFormat, tableFormat);
    }

    public boolean supports(Metrics metrics) {
        // An exact class match, so a subclass of HourlyStatistics is not accepted by this
        // formatter.
        return HourlyStatistics.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        boolean debugMode = HtmlMetricsFormatter.debugMode;
        HourlyStatistics stats = (HourlyStatistics) metrics;

        // One row for each inner period; both averages arrays must hold at least getInnerPeriods
        // entries, or the indexing below fails.
        Object[][] values = new Object[stats.getInnerPeriods()][];
        double[] uploads = stats.getAverageUploads();
        double[] downloads = stats.getAverageDownloads();

        for (int i = 0, length = stats.getInnerPeriods(); i < length; i++) {
            // Periods are numbered from 0, so the first period appears as 0; ByteFormat turns the
            // averages into readable sizes.
            values[i] = new Object[]{i, ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])};

            if (debugMode) {
                break;
            }
        }

        return new Table(labels[0], new String[]{TITLE_HOUR, labels[1], labels[2]}, values);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        boolean debugMode = HtmlMetricsFormatter.debugMode;
        HourlyStatistics stats = (HourlyStatistics) metrics;
        double[] uploads = stats.getAverageUploads();
        double[] downloads = stats.getAverageDownloads();

        // Both arrays go through FormatterTools.equalize together, and the unit of the returned
        // measurement is handed to the Chart with the title and the hour heading.
        ByteFormat.Measurement measurement = FormatterTools.equalize(uploads, downloads);
        Chart chart = new Chart(labels[0], TITLE_HOUR, measurement.unit, new String[]{labels[1], labels[2]});

        for (int i = 0, length = stats.getInnerPeriods(); i < length; i++) {
            // Each point uses the same 0-based period number as the matching table row.
            chart.addValues(i, new Number[]{uploads[i], downloads[i]});

            if (debugMode) {
                break;
            }
        }

        return chart;
    }

    // Strings are kept XOR-encoded and restored when the class is loaded.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; empty and longer strings go to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo five, so positions 0
        // and 5 share a key, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
