/*
 * Runs another AbstractTask on a TaskExecutor while showing a progress dialog, and is itself an
 * AbstractTask. execute hands a TaskAdapter to the executor and waits until it has started. It
 * then shows the dialog and disposes it once setVisible returns. The adapter reports to this
 * object: taskStarted waits until the dialog is visible or the task is canceled, and taskDone
 * hides the dialog on the event thread, which lets a modal setVisible return. Closing the window
 * cancels the wrapped task.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.TaskExecutor;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class GuiTask extends AbstractTask implements AbstractTask.Listener {

    private final JDialog dialog;
    private final AbstractTask task;
    private final TaskExecutor executor;

    public GuiTask(GuiTask.ProgressBarDialog dialog, AbstractTask task, TaskExecutor executor) {
        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(task);
        this.task = task;

        Assert.notNull(executor);
        this.executor = executor;

        // Closing the window cancels the wrapped task, not this GuiTask or the adapter. Because
        // the dialog's close operation does nothing, the dialog stays up until taskDone hides it.
        this.dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                task.cancel();
            }
        });
    }

    public GuiTask(String title, boolean modal, AbstractTask task, TaskExecutor executor) {
        this(new GuiTask.ProgressBarDialog(title, modal), task, executor);
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Order matters: the adapter must start before a modal dialog blocks this thread in
     * setVisible, and disposal happens only after setVisible returns.
     */
    protected void execute() throws Exception {
        startTask();
        showDialog();
        disposeDialog();
    }

    private void startTask() {
        // A null taskListener leaves the wrapped task's own listener untouched; this object
        // listens to the adapter instead.
        GuiTask.TaskAdapter adapter = new GuiTask.TaskAdapter(task, null);
        adapter.setListener(this);
        executor.addTask(adapter);
        adapter.waitUntilStarted();
    }

    private void showDialog() {
        dialog.setVisible(true);
    }

    public void taskStarted(AbstractTask task) {
        // Blocks the calling thread, polling every 100 ms, until the dialog shows or the task is
        // canceled; interrupts are swallowed and the loop continues.
        while(!dialog.isVisible() && !task.isCanceled())
            try { Thread.sleep(100L); }
            catch(InterruptedException ie) { /* keep waiting for the dialog */ }
    }

    public void taskError(AbstractTask task, Throwable error) {
    }

    public void taskDone(AbstractTask task) {
        // Hiding is posted with invokeLater because Swing components must be changed on the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                hideDialog();
            }
        });
    }

    private void hideDialog() {
        dialog.setVisible(false);
    }

    private void disposeDialog() {
        dialog.dispose();
    }

    /** The dialog shown while the task runs; closing it cancels the task. */
    public static class ProgressBarDialog extends JDialog {

        public ProgressBarDialog(String title, boolean modal) {
            setTitle(title);
            setModal(modal);
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            JProgressBar progressBar = new JProgressBar();
            progressBar.setIndeterminate(true);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(progressBar, BorderLayout.CENTER);
            panel.setBorder(UITools.createRecommendedBorder());
            setContentPane(panel);
            pack();
            // Widens the packed dialog to at least 350 pixels and keeps its packed height.
            setSize(Math.max(getWidth(), 350), getHeight());
            setLocationRelativeTo(null);
        }
    }

    /** Runs a task for an executor, telling the task's steps to a listener of its own. */
    public static class TaskAdapter extends AbstractTask {

        private final AbstractTask task;
        private final AbstractTask.Listener taskListener;

        /**
         * @param taskListener the listener of the task's own steps, or null
         */
        public TaskAdapter(AbstractTask task, AbstractTask.Listener taskListener) {
            Assert.notNull(task);
            this.task = task;
            this.taskListener = taskListener;
        }

        /**
         * The listener is set on the wrapped task only when one was given; the task then runs by a
         * direct run call on the adapter's thread.
         */
        protected void execute() {
            if (taskListener != null) {
                task.setListener(taskListener);
            }
            task.run();
        }

        /**
         * Cancels both the adapter and the wrapped task, so either one's canceled check stops the
         * work.
         */
        public void cancel() {
            super.cancel();
            task.cancel();
        }
    }
}
