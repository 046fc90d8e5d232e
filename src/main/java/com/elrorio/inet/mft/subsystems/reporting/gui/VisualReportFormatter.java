/*
 * Formats a report inside a BackgroundTask, using the wrapped reporting ReportFormatter and its
 * FormatterEnvironment, then gives the listener the base formatter's MIME type together with the
 * formatted data. format stores the report and the listener and starts the task. run stores the
 * formatted output in data, and taskCompleted reads it from there. clearEnvironment flushes the
 * cached image for each file in the working directory and then clears that directory.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

import java.awt.Toolkit;
import java.io.File;

public class VisualReportFormatter extends BackgroundTask implements ReportFormatter {
    private static final String formattingMessage = decodeString(toKeyedChars("")); //$NON-NLS-1$
    private final com.elrorio.inet.mft.subsystems.reporting.ReportFormatter base;
    private final FormatterEnvironment environment;
    private Report report;
    private ReportFormatter.Listener listener;
    /**
     * Written by run and read by taskCompleted. It keeps the previous output until the next run
     * overwrites it.
     */
    private String data;

    public VisualReportFormatter(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.reporting.ReportFormatter base, FormatterEnvironment environment) {
        super(view);
        Assert.notNull(base);
        this.base = base;
        Assert.notNull(environment);
        this.environment = environment;
    }

    public void format(Report report, ReportFormatter.Listener listener) {
        Assert.notNull(report);
        this.report = report;
        Assert.notNull(listener);
        this.listener = listener;
        super.start();
    }

    /**
     * Images are flushed first, while the files can still be listed. Once the directory is
     * cleared, listFiles would no longer return them.
     */
    public void clearEnvironment() {
        clearImages();
        environment.clearWorkingDirectory();
    }

    @Override
    protected void run() throws Exception {
        view.setIndeterminate(true);
        view.setMessage(formattingMessage);
        // The base formatter does the work on the environment; any exception it throws leaves run.
        data = base.format(report, environment);
    }

    @Override
    protected void taskCompleted() {
        // The MIME type is read from the base formatter at completion time and passed along with
        // the stored data.
        listener.onCompleted(this, base.getMimeType(), data);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        listener.onError(this, e);
    }

    private void clearImages() {
        boolean flag = ReportsPanel.loopGuard;
        File[] files;
        // listFiles returns null when the path is not a directory or cannot be read, and then
        // nothing is flushed.
        if ((files = environment.getWorkingDirectory().listFiles()) == null) {
            return;
        }
        File[] fileArray = files;
        int length = files.length;
        int i = 0;
        while (i < length) {
            flushImage(fileArray[i]);
            ++i;
            // When ReportsPanel.loopGuard was true on entry, the loop stops after the first file.
            if (flag) break;
        }
    }

    /**
     * Toolkit.getImage caches images by URL, and flush discards the data held for that cached
     * image. Any failure, including one from toURL, is ignored so that the remaining files are
     * still flushed.
     */
    private void flushImage(File file) {
        try {
            Toolkit.getDefaultToolkit().getImage(file.toURL()).flush();
        } catch (Exception exception) {
        }
    }

    /**
     * Only a one-character input is XORed with a fixed value; other inputs pass through unchanged.
     */
    private static char[] toKeyedChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x19;
        }
        return cs;
    }

    /**
     * XORs each character with a key chosen by position modulo 5. Position 4, for example, uses
     * 25; the result is interned.
     */
    private static String decodeString(char[] value) {
        int len, n;
        len = (value = value).length;
        char[] cs = value;
        for (n = 0; (len = len) > n; ++n) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 25;
                    break;
            }
            cs[n] ^= key;
        }
        return new String(cs).intern();
    }
}
