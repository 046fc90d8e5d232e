/*
 * Runs one report as a background job: it queries the domain's records between the report's start
 * and end dates, feeds each record the report accepts into fresh copies of its metrics, and stores
 * those copies back on the report with a completion event. Progress, success and failure are all
 * written onto the Report itself, through its completeness percentage and error message. A
 * volatile flag lets another thread end the record loop, in which case no results are stored.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.ReportRecordQuery;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportTask implements Runnable {

    private final EventContext domain;
    private final Report report;

    private final Logger logger;
    /**
     * Volatile because ReportingService calls cancel from its event handlers while run loops on
     * the executor thread; without it the loop might never see the change.
     */
    private volatile boolean cancelled;

    private static final String[] decodedStrings = {
        decode( decodeChars("")),
        decode( decodeChars(""))
};

    public ReportTask(EventContext domain, Report report) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(report);
        this.report = report;
        logger = Logger.getLogger(decodedStrings[1]);
    }

    /**
     * Reports already at 100 percent, or already cancelled, are skipped. Every failure, even an
     * Error, becomes an error state, and close runs on every path, tolerating the null left when
     * getIterator itself threw.
     */
    public void run() {
        if (isCompleted() || cancelled) return;
        RecordIterator iterator = null;
        try {
            iterator = getIterator();
            Metrics[] metricses = fillMetricses(iterator);
            setupResults(metricses);
        } catch (Throwable e) {
            setupError(e);
        } finally {
            close(iterator);
        }
    }

    public Report getReport() {
        return report;
    }

    public boolean isCompleted() {
        // Completion means exactly 100; setupError resets the value to 0, so a failed report
        // counts as not completed.
        return report.getCompletenessPercents() == 100;
    }

    public void cancel() {
        cancelled = true;
    }

    private RecordIterator getIterator() throws Exception {
        return new ReportRecordQuery(domain, report.getStartDate(), report.getEndDate()).execute().iterator();
    }

    /**
     * Working on clones leaves the report's current metrics untouched until setupResults swaps in
     * the full set; a cancelled or failed run never replaces them.
     */
    private Metrics[] cloneMetricses() {
        return Algorithms.toArray(Algorithms.clone(report.getMetricses()), Metrics.class);
    }

    private void updateMetricses(Metrics[] metricses, FileMetadata metadata) {
        for (Metrics metrics : metricses) {
            metrics.update(report, metadata);
            // While TemplateReportFormatter.stopAfterFirst is nonzero, only the first metrics
            // object sees each record.
            if ((TemplateReportFormatter.stopAfterFirst != 0)) return;
        }
    }

    private void close(RecordIterator iterator) {
        if (iterator == null) return;
        iterator.close();
    }

    private Metrics[] fillMetricses(RecordIterator iterator) throws IOException {
        Metrics[] metricses = cloneMetricses();

        FileMetadata metadata;
        int counter = 0;
        // Each pass checks the flag before reading, so a cancel takes effect at the next record.
        // The counter also counts rejected records: with 2500 records read, progress is copied
        // from the iterator at records 1000 and 2000.
        while ((!cancelled && ((metadata = iterator.next()) != null)))
        {
            // refresh the progress every 1000 records
            if ((++counter % 1000 == 0))
            {
                report.setCompletenessPercents(iterator.getProgressPercents());
            }
            if ((!(report.accepts(metadata)))) continue;
            updateMetricses(metricses, metadata);
            if ((TemplateReportFormatter.stopAfterFirst != 0)) break;
        }
        return metricses;
    }

    private void setupResults(Metrics[] metricses) {
        // A cancel that lands after the loop has finished still suppresses both the results and
        // the completion event.
        if ((cancelled)) return;
        report.setMetricses(metricses);
        report.setCompletenessPercents(100);
        new ReportCompletedEvent(domain, report).fire();
    }

    /**
     * The exception's toString becomes the report's error message, and completeness drops back to
     * 0.
     */
    private void setupError(Throwable e) {
        logger.log(Level.WARNING, decodedStrings[0] + report.getName() + "", e);
        report.setCompletenessPercents(0);
        report.setErrorMessage(e.toString());
    }

    private static char[] decodeChars(String string)
    {
        char[] chars = string.toCharArray();
        if ((((chars.length == 1) ? 1 : 0) != 0)) chars[0] ^= 24;
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; ++i) chars[i] ^= ((i % 5) != 3) ? (((i % 5) != 1) ? (((i % 5) != 2) ? ((i % 5) == 0) ? 43 : 24 : 64) : 86) : 32;
        return new String(chars).intern();
    }
}
