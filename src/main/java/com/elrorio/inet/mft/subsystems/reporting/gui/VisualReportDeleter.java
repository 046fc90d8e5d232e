/*
 * Deletes a single report inside a BackgroundTask, showing an indeterminate progress message, and
 * passes the outcome to a ReportDeleter.Listener. delete stores the report and the listener and
 * then starts the task. run builds a TransferException object from the event context, the domain
 * name and the report's name, runs it, and turns a non-null error into a thrown Exception. The
 * taskCompleted, taskCancelled and taskError hooks each forward to the listener stored by the most
 * recent delete call.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.TransferException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportDeleter extends BackgroundTask implements ReportDeleter {
    private static final String deletingMessage = decodeString(toKeyedChars("")); //$NON-NLS-1$
    private final EventContext context;
    private final String domainName;
    /**
     * Set on each delete call. A second call made before the first finishes replaces both this
     * field and the listener.
     */
    private Report report;
    private ReportDeleter.Listener listener;

    public VisualReportDeleter(BackgroundTaskView view, EventContext context, String domainName) {
        super(view);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Both fields must be set before start, because run and the completion hooks read them.
     */
    public void delete(Report report, ReportDeleter.Listener listener) {
        Assert.notNull(report);
        this.report = report;
        Assert.notNull(listener);
        this.listener = listener;
        super.start();
    }

    @Override
    protected void run() throws Exception {
        view.setIndeterminate(true);
        view.setMessage(deletingMessage);
        // The object is run right here inside run, and its result is read back through getError.
        TransferException result = new TransferException(context, domainName, report.getName());
        result.run();
        // The error is rethrown out of run, so the task does not end as completed.
        if (result.getError() != null) {
            throw new Exception(result.getError());
        }
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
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
     * Only a one-character input is XORed with a fixed value; longer inputs are returned as they
     * are.
     */
    private static char[] toKeyedChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x57;
        }
        return cs;
    }

    /**
     * XORs each character with a key that cycles every five positions. Position 3, for example,
     * uses 42; the result is interned.
     */
    private static String decodeString(char[] value) {
        int len, n;
        len = (value = value).length;
        char[] cs = value;
        for (n = 0; (len = len) > n; ++n) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 87;
                    break;
            }
            cs[n] ^= key;
        }
        return new String(cs).intern();
    }
}
