package com.elrorio.util.gui.background;

import com.elrorio.util.Assert;

import javax.swing.SwingUtilities;

/**
 * A task run in a thread of its own while its view shows the progress. Once it ends, one of
 * {@link #taskCompleted()}, {@link #taskCancelled()} and {@link #taskError(Exception)} is called
 * in the Swing event thread.
 */
public abstract class BackgroundTask implements BackgroundTaskView.Listener {

    protected final BackgroundTaskView view;
    private volatile boolean cancelled;
    private Thread thread;

    protected BackgroundTask(BackgroundTaskView view) {
        Assert.notNull(view);
        this.view = view;
    }

    /** Starts the task and shows its view. */
    protected void start() {
        cancelled = false;
        thread = new Thread(new Runnable() {
            public void run() {
                Exception error = null;
                try {
                    BackgroundTask.this.run();
                } catch (Exception e) {
                    error = e;
                }
                finish(error);
            }
        });
        thread.start();
        view.show(this);
    }

    /** Cancels the task: its thread is interrupted and {@link #taskCancelled()} called once it ends. */
    public void onCancel(BackgroundTaskView view) {
        cancelled = true;
        thread.interrupt();
    }

    /** The work, done in the task's thread. */
    protected abstract void run() throws Exception;

    protected abstract void taskCompleted();

    protected abstract void taskCancelled();

    protected abstract void taskError(Exception e);

    private void finish(final Exception error) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.hide();
                if (cancelled) {
                    taskCancelled();
                } else if (error != null) {
                    taskError(error);
                } else {
                    taskCompleted();
                }
            }
        });
    }
}
