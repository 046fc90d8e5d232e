/*
 * Keeps a domain's reports in a map keyed by report name and runs each one as a ReportTask on a
 * single-thread executor, so reports run one at a time in submission order. Reports come from the
 * constructor and from ReportEvent. DeleteReportEvent removes and cancels one, and GetReportsEvent
 * receives the current reports as an array. The executor and task list exist only between
 * actualStart and actualStop, and startReport and cancelTask depend on both. The event handlers
 * are synchronized on the service, and destruction of the domain, seen through its enclosing
 * context, stops the service.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.ReportEvent;
import com.elrorio.inet.mft.ReportSubscriber;
import com.elrorio.inet.mft.AuditFlags;
import com.elrorio.inet.mft.DeleteReportEvent;
import com.elrorio.inet.mft.GetReportsEvent;
import com.elrorio.inet.mft.ReportLifecycleListener;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public final class ReportingService
        extends AbstractService2
        implements DomainEventListener, AuditFlags, ReportSubscriber, ReportLifecycleListener
{
    /**
     * Keyed by Report.getName(): handle(ReportEvent) ignores a name it already holds, while
     * addReports lets a later entry replace an earlier one.
     */
    private final Map<String, Report> reports = CollectionTools.newMap();
    private ExecutorService engine;
    /**
     * Tasks leave this list only through cancelTask; tasks that finish normally stay until
     * actualStop drops the whole list.
     */
    private List<ReportTask> tasks;

    private static final String[] decodedStrings = {
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars("")),
            decode( decodeChars(""))
    };

    public ReportingService(Domain domain, Report[] reports) {
        super(domain);
        addReports(reports);
        logServiceCreated();
    }

    public synchronized void handle(DomainDestroyedEvent destroyedEvent) {
        // An identity comparison, so only the event for this exact Domain object stops the
        // service; other domains in the same context are ignored.
        if ((domain != destroyedEvent.getDomain())) return;
        stop();
    }

    public synchronized void handle(ReportEvent reportEvent) {
        Report report = reportEvent.getReport();
        // A duplicate name is neither stored, started nor marked handled, so the earlier report of
        // that name keeps running unchanged.
        if ((!(reports.containsKey(report.getName())))) {
            reports.put(report.getName(), report);
            logger.log(Level.INFO, decodedStrings[2] + report + decodedStrings[9] + domain + decodedStrings[1]);
            startReport(report);
            reportEvent.setHandled();
        }
    }

    public synchronized void handle(DeleteReportEvent deleteEvent) {
        // The event is marked handled even when no report had that name, so deleting an unknown
        // name is not treated as a failure.
        Report report = reports.remove(deleteEvent.getReportName());
        if ((report != null)) {
            cancelTask(report);
            logger.log(Level.INFO, decodedStrings[2] + report.getName() + decodedStrings[3] + domain + decodedStrings[1]);
        }
        deleteEvent.setHandled();
    }

    public synchronized void handle(GetReportsEvent getReportsEvent) {
        getReportsEvent.setReports(getReports());
    }

    public synchronized Report[] getReports() {
        return Algorithms.toArray(reports.values(), Report.class);
    }

    @Override
    public String toString() {
        return decodedStrings[8] + reports + decodedStrings[6] + engine + decodedStrings[7] + super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        int stopFlag = TemplateReportFormatter.stopAfterFirst;
        logger.log(Level.INFO, decodedStrings[0] + domain + decodedStrings[1]);
        // One thread means a long report delays every report submitted after it. The list must
        // exist before startReports, because startReport appends to it.
        engine = Executors.newSingleThreadExecutor();
        tasks = CollectionTools.newLinkedList();
        startReports();
        super.actualStart();
        // The static flags are left at zero unless AbstractEvent.flowFlag is already nonzero here.
        if (AbstractEvent.flowFlag != 0) {
            stopFlag++;
            TemplateReportFormatter.stopAfterFirst = stopFlag;
        }
    }

    @Override
    protected void actualStop() {
        int stopFlag = TemplateReportFormatter.stopAfterFirst;
        super.actualStop();
        // Tasks are cancelled before shutdown. Queued tasks still get run, but each returns at
        // once from run, and a running one leaves its loop at the next record.
        stopReports();
        engine.shutdown();
        // From here on, startReport and cancelTask would meet a null list until actualStart runs
        // again.
        tasks = null;
        logger.log(Level.INFO, decodedStrings[10] + domain + decodedStrings[1]);
        if (stopFlag != 0) {
            AbstractEvent.flowFlag++;
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(ReportEvent.class, this);
        domain.bind(DeleteReportEvent.class, this);
        domain.bind(GetReportsEvent.class, this);

        // DomainDestroyedEvent is bound on the enclosing context, not on the domain itself, and
        // only when that context exists.
        EventContext context = domain.getEnclosedContext();
        if ((context != null)) context.bind(DomainDestroyedEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(ReportEvent.class, this);
        domain.unbind(DeleteReportEvent.class, this);
        domain.unbind(GetReportsEvent.class, this);

        EventContext context = domain.getEnclosedContext();
        if ((context != null)) context.unbind(DomainDestroyedEvent.class, this);
        // The super call comes last, mirroring bindEvents, which calls it first.
        super.unbindEvents();
    }

    /**
     * Runs from the constructor, before start, so it only fills the map; startReports creates the
     * tasks later.
     */
    private void addReports(Report[] reports)
    {
        for (Report report : reports)
        {
            this.reports.put(report.getName(), report);
            // This loop and the others here stop after one element while
            // TemplateReportFormatter.stopAfterFirst is nonzero.
            if ((TemplateReportFormatter.stopAfterFirst != 0)) break;
        }
    }

    private synchronized void startReports() {
        for (Report eachReport : reports.values()) {
            startReport(eachReport);
            if ((TemplateReportFormatter.stopAfterFirst != 0)) break;
        }
    }

    private void startReport(Report report) {
        ReportTask task = new ReportTask(domain, report);
        tasks.add(task);
        engine.submit(task);
    }

    private void stopReports() {
        for (ReportTask task : tasks) {
            task.cancel();
            if ((TemplateReportFormatter.stopAfterFirst != 0)) break;
        }
    }

    private void cancelTask(Report report)
    {
        for (Iterator iterator = tasks.iterator(); iterator.hasNext(); )
        {
            ReportTask task = (ReportTask)iterator.next();
            // Matched with Report.equals rather than by name, and the loop stops at the first
            // match, so at most one task is cancelled and removed.
            if ((task.getReport().equals(report)))
            {
                task.cancel();
                iterator.remove();
                break;
            }
            if ((TemplateReportFormatter.stopAfterFirst != 0)) break;
        }
    }

    private void logServiceCreated() {
        // Returning early means the report list is built only when INFO messages would actually be
        // logged.
        if ((!(logger.isLoggable(Level.INFO)))) return;
        StringBuilder builder = new StringBuilder(decodedStrings[4] + domain.getName() + decodedStrings[5]);
        for (Report report : getReports()) {
            builder.append("\n").append(report);
            if ((TemplateReportFormatter.stopAfterFirst != 0)) break;
        }
        logger.log(Level.INFO, builder.toString());
    }

    private static char[] decodeChars(String string)
    {
        char[] chars = string.toCharArray();
        // Only a one-character input gets this extra fixed XOR before decode.
        if ((((chars.length == 1) ? 1 : 0) != 0)) chars[0] ^= 5;
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; ++i) chars[i] ^= ((i % 5) != 3) ? (((i % 5) != 1) ? (((i % 5) != 2) ? ((i % 5) == 0) ? 38 : 5 : 6) : 84) : 39;
        return new String(chars).intern();
    }
}
