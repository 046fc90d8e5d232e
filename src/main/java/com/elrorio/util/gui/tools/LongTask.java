/*
 * Base for a task that runs on its own thread behind a dialog showing a step label and a progress
 * bar from 0 to 100. start launches the thread, waits for it to begin, and then shows the dialog.
 * onStart keeps the worker waiting until the dialog is visible or the task is canceled. Subclasses
 * report through updateDialogTask and updateDialogProgress, which post to the event thread. onDone
 * and cancel dispose the dialog, and an error recorded by onError is rethrown by assertSuccess.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class LongTask extends AbstractTask {

    protected final LongTask.Dialog dialog;
    protected Throwable error;

    protected LongTask(LongTask.Dialog dialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        // Closing the window cancels this task, which in turn disposes the dialog.
        this.dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                LongTask.this.cancel();
            }
        });
    }

    protected LongTask(String title, boolean modal) {
        this(new LongTask.Dialog(title, modal));
    }

    public LongTask.Dialog getDialog() {
        return dialog;
    }

    /**
     * With a modal dialog, the caller blocks in setVisible until the dialog is disposed, so
     * assertSuccess can be called right after start returns.
     */
    protected void start() {
        new Thread(this).start();
        waitUntilStarted();
        dialog.setVisible(true);
    }

    /**
     * Besides setting the inherited flag, cancelling disposes the dialog on the event thread.
     */
    public void cancel() {
        super.cancel();
        disposeDialog();
    }

    protected void onStart() {
        // Cleared at each start so an error from an earlier run does not reach assertSuccess.
        error = null;
        // Polls every 500 ms on the inherited canceled flag; interrupts are swallowed so the wait
        // continues.
        while(!dialog.isVisible() && canceled.isFalse()) {
            try
            { Thread.sleep(500L); }
            catch (InterruptedException ie) { /* keep waiting for the dialog */ }
        }
    }

    protected void onError(Throwable error) {
        // The error is recorded rather than thrown because this runs on the worker thread; the
        // caller reads it through assertSuccess.
        this.error = error;
    }

    protected void onDone() {
        super.onDone();
        disposeDialog();
    }

    protected void updateDialogTask(final String task) {
        // Both update methods capture their final argument in a Runnable and change the dialog
        // only on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setTask(task);
            }
        });
    }

    protected void updateDialogProgress(final int progress) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setProgress(progress);
            }
        });
    }

    protected void assertSuccess() throws Throwable {
        if (error != null)
            throw error;
    }

    /**
     * Hides and then disposes, both on the event thread; cancel and onDone both call this, so it
     * can run twice for one task.
     */
    protected void disposeDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
    }

    public static boolean exitOnInterrupt;

    /** The dialog that shows the task's current step and progress; closing it cancels the task. */
    public static class Dialog extends JDialog {

        private final JLabel taskLabel = new JLabel();
        private final JProgressBar progressBar = new JProgressBar(0, 100);

        public Dialog(String title, boolean modal) {
            setTitle(title);
            setModal(modal);
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            // The 12-pixel vertical gap separates the step label from the bar.
            JPanel panel = new JPanel(new BorderLayout(0, 12));
            panel.add(taskLabel, BorderLayout.NORTH);
            panel.add(progressBar, BorderLayout.CENTER);
            panel.setBorder(UITools.createRecommendedBorder());
            setContentPane(panel);
            pack();
            setSize(Math.max(getWidth(), 350), getHeight());
            setLocationRelativeTo(null);
        }

        public void setTask(String task) {
            taskLabel.setText(task);
        }

        public void setProgress(int progress) {
            // The bar's range is 0 to 100, and its model clamps values outside that range.
            progressBar.setValue(progress);
        }
    }
}
