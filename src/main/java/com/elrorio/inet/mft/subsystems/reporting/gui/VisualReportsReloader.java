/*
 * Loads the reports of one domain as a background task and hands the outcome to a listener. reload
 * stores the listener and then calls start. run sets the view to an indeterminate progress
 * message, runs a LoadReportsOperation for the stored event context and domain name, and either
 * keeps its reports or throws. The completion, cancellation and error hooks each forward to the
 * stored listener and pass this reloader along.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.LoadReportsOperation;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportsReloader extends BackgroundTask implements ReportsReloader {

    /**
     * Shown as the progress message while the reports load; computed once when the class is
     * initialised.
     */
    private static final String loadingMessage = decode(toChars(""));

    private final EventContext context;
    private final String domainName;
    /**
     * Assigned in reload before start is called, because all three result hooks read it.
     */
    private Listener listener;
    /**
     * Assigned by run only when the operation reports no error; taskCompleted passes it to the
     * listener.
     */
    private Report[] reports;

    public VisualReportsReloader(BackgroundTaskView view, EventContext context, String domainName) {
        super(view);

        Assert.notNull(context);
        this.context = context;

        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void reload(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;

        start();
    }

    @Override
    protected void run() throws Exception {
        view.setIndeterminate(true);
        view.setMessage(loadingMessage);

        LoadReportsOperation task = new LoadReportsOperation(context, domainName);
        // The operation runs to the end inside this call, and only then are getError and
        // getReports read.
        task.run();

        if (task.getError() != null) {
            // An error from the operation is rethrown as an exception, so reports is not assigned
            // for a failed load.
            throw new Exception(task.getError());
        }

        reports = task.getReports();
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this, reports);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        listener.onError(this, e);
    }

    // Strings are kept XOR-encoded and restored when the class is loaded.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR; empty and longer strings go to
            // decode unchanged.
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo five, so positions 0
        // and 5 share a key; interning makes equal results share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
