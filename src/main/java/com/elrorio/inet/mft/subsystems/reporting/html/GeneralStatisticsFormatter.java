/*
 * Formats GeneralStatistics as one HTML table of overall totals, with no chart. Only createTable
 * is overridden, so the inherited createChart returns null and the chart part of
 * HtmlMetricsFormatter.format comes out empty. Each row pairs a label constant with one total read
 * from the statistics. Counts are printed as plain decimal strings, and byte totals go through
 * ByteFormat.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;

public class GeneralStatisticsFormatter extends HtmlMetricsFormatter {

    /**
     * These row labels are initialised once with the class, and each one becomes the first cell of
     * its table row.
     */
    private static final String TOTAL_SESSION = decode(toChars(""));

    private static final String TOTAL_UNIQUE_IP = decode(toChars(""));

    private static final String TOTAL_UPLOADS = decode(toChars(""));

    private static final String TOTAL_DOWNLOADS = decode(toChars(""));

    private static final String TOTAL_BYTES_UPLOADED = decode(toChars(""));

    private static final String TOTAL_BYTES_DOWNLOADED = decode(toChars(""));

    private static final String TOTAL_ATTACHMENTS_SENT = decode(toChars(""));

    private static final String TOTAL_ATTACHMENTS_RECEIVED = decode(toChars(""));

    private static final String TOTAL_BYTES_ATTACHMENT_SENT = decode(toChars(""));

    private static final String TOTAL_BYTES_ATTACHMENT_RECEIVED = decode(toChars(""));

    private static final String TOTAL_EXTERNAL_UPLOADS = decode(toChars(""));

    private static final String TOTAL_EXTERNAL_DOWNLOADS = decode(toChars(""));

    private static final String TOTAL_BYTES_EXTERNAL_UPLOADED = decode(toChars(""));

    private static final String TOTAL_BYTES_EXTERNAL_DOWNLOADED = decode(toChars(""));

    /**
     * The table title, passed to Table together with the two column headings.
     */
    private static final String tableTitle = decode(toChars(""));

    public GeneralStatisticsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
        super(chartFormat, tableFormat);
    }

    public boolean supports(Metrics metrics) {
        // An exact class match, so a subclass of GeneralStatistics is not accepted by this
        // formatter.
        return GeneralStatistics.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        boolean debugMode = HtmlMetricsFormatter.debugMode;
        GeneralStatistics stat = (GeneralStatistics) metrics;

        // Fourteen rows in a fixed order. The eight counts use String.valueOf, so 42 sessions
        // appear as "42". The six byte totals use ByteFormat to give a readable size.
        Object[][] values = {
                {TOTAL_SESSION, String.valueOf(stat.getTotalSessions())},
                {TOTAL_UNIQUE_IP, String.valueOf(stat.getTotalUniqueIps())},
                {TOTAL_UPLOADS, String.valueOf(stat.getTotalUploads())},
                {TOTAL_DOWNLOADS, String.valueOf(stat.getTotalDownloads())},
                {TOTAL_BYTES_UPLOADED, ByteFormat.format(stat.getTotalBytesUploaded())},
                {TOTAL_BYTES_DOWNLOADED, ByteFormat.format(stat.getTotalBytesDownloaded())},
                {TOTAL_ATTACHMENTS_SENT, String.valueOf(stat.getTotalAttachmentsSent())},
                {TOTAL_ATTACHMENTS_RECEIVED, String.valueOf(stat.getTotalAttachmentsReceived())},
                {TOTAL_BYTES_ATTACHMENT_SENT, ByteFormat.format(stat.getTotalBytesAttachmentSent())},
                {TOTAL_BYTES_ATTACHMENT_RECEIVED, ByteFormat.format(stat.getTotalBytesAttachmentReceived())},
                {TOTAL_EXTERNAL_UPLOADS, String.valueOf(stat.getTotalExternalUploads())},
                {TOTAL_EXTERNAL_DOWNLOADS, String.valueOf(stat.getTotalExternalDownloads())},
                {TOTAL_BYTES_EXTERNAL_UPLOADED, ByteFormat.format(stat.getTotalExternalBytesUploaded())},
                {TOTAL_BYTES_EXTERNAL_DOWNLOADED, ByteFormat.format(stat.getTotalExternalBytesDownloaded())},
        };

        // Each row has exactly two cells, which matches the two column headings given here.
        Table table = new Table(tableTitle, new String[]{"", ""}, values);

        if (debugMode) ++AbstractEvent.counter;

        return table;
    }

    // Strings are kept XOR-encoded and restored when the class is loaded.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; empty and longer strings go to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo five, cycling through
        // the five keys; interning makes equal results share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
