package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.TaskExecutor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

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

    protected void execute() throws Exception {
        startTask();
        showDialog();
        disposeDialog();
    }

    private void startTask() {
        GuiTask.TaskAdapter adapter = new GuiTask.TaskAdapter(task, null);
        adapter.setListener(this);
        executor.addTask(adapter);
        adapter.waitUntilStarted();
    }

    private void showDialog() {
        dialog.setVisible(true);
    }

    public void taskStarted(AbstractTask task) {
        while(!dialog.isVisible() && !task.isCanceled())
            try { Thread.sleep(100L); }
            catch(InterruptedException ie) { /* keep waiting for the dialog */ }
    }

    public void taskError(AbstractTask task, Throwable error) {
    }

    public void taskDone(AbstractTask task) {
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
}
