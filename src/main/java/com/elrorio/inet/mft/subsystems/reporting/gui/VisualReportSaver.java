/*
 * Saves a single report inside a BackgroundTask, showing an indeterminate progress message, and
 * passes the outcome to a ReportSaver.Listener. save stores the report and the listener and then
 * starts the task. run builds an IndexEvent from the event context, the domain name and the whole
 * report, runs it, and turns a non-null error into a thrown Exception. On completion the listener
 * receives the saved report back; cancellation and errors are forwarded as they are.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.IndexEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportSaver extends BackgroundTask implements ReportSaver {
    private static final String savingMessage = decodeString(toKeyedChars("")); //$NON-NLS-1$
    private final EventContext context;
    private final String domainName;
    /**
     * Set on each save call and read by run and taskCompleted. A later call replaces it.
     */
    private Report report;
    private ReportSaver.Listener listener;

    public VisualReportSaver(BackgroundTaskView view, EventContext context, String domainName) {
        super(view);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Both fields are set before start, so run and the hooks always see the current report and
     * listener.
     */
    public void save(Report report, ReportSaver.Listener listener) {
        Assert.notNull(report);
        this.report = report;
        Assert.notNull(listener);
        this.listener = listener;
        super.start();
    }

    @Override
    protected void run() throws Exception {
        view.setIndeterminate(true);
        view.setMessage(savingMessage);
        // Unlike the deleter, which passes only the name, this passes the whole report.
        IndexEvent result = new IndexEvent(context, domainName, report);
        result.run();
        // The error is rethrown out of run, so the task does not end as completed.
        if (result.getError() != null) {
            throw new Exception(result.getError());
        }
    }

    @Override
    protected void taskCompleted() {
        // Passes back the same report object that save received.
        listener.onCompleted(this, report);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        listener.onError(this, e);
    }

    /**
     * Only a one-character input has its character XORed with a fixed value; longer inputs are
     * unchanged.
     */
    private static char[] toKeyedChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x5c;
        }
        return cs;
    }

    /**
     * XORs each character with a key that repeats every five positions. Position 5, for example,
     * uses 22 again; the result is interned.
     */
    private static String decodeString(char[] value) {
        int len, n;
        len = (value = value).length;
        char[] cs = value;
        for (n = 0; (len = len) > n; ++n) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 92;
                    break;
            }
            cs[n] ^= key;
        }
        return new String(cs).intern();
    }
}
