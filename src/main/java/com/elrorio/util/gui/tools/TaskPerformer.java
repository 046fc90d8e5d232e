package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.MultiThreadedExecutor;

/**
 * Runs tasks one after another in the background while a progress dialog shows, and returns
 * once they are done. The first task that fails stops the others; closing the dialog cancels them.
 */
public class TaskPerformer {

    private final String title;
    private final boolean modal;
    private final AbstractTask[] tasks;

    public TaskPerformer(String title, boolean modal, AbstractTask[] tasks) {
        this.title = title;
        this.modal = modal;
        Assert.notNull(tasks);
        this.tasks = tasks;
    }

    /**
     * @throws ExecutionException carrying the error of the task that failed, or a
     *         {@link CancellationException} where the user cancelled the tasks
     */
    public void start() throws ExecutionException {
        TaskSequence sequence = new TaskSequence(tasks);
        new GuiTask(title, modal, sequence, new MultiThreadedExecutor(true)).run();
        if (sequence.error != null) {
            throw new ExecutionException(sequence.error);
        }
        if (sequence.isCanceled()) {
            throw new ExecutionException(new CancellationException());
        }
    }

    /** The error of a task run by a {@link TaskPerformer}. */
    public static class ExecutionException extends Exception {

        public ExecutionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    private static class TaskSequence extends AbstractTask implements AbstractTask.Listener {

        private final AbstractTask[] tasks;
        private volatile AbstractTask current;
        private volatile Throwable error;

        TaskSequence(AbstractTask[] tasks) {
            this.tasks = tasks;
        }

        protected void execute() {
            for (AbstractTask task : tasks) {
                if (isCanceled() || error != null) {
                    return;
                }
                current = task;
                task.setListener(this);
                task.run();
            }
        }

        public void cancel() {
            super.cancel();
            AbstractTask task = current;
            if (task != null) {
                task.cancel();
            }
        }

        public void taskStarted(AbstractTask task) {
        }

        public void taskError(AbstractTask task, Throwable error) {
            if (this.error == null) {
                this.error = error;
            }
        }

        public void taskDone(AbstractTask task) {
        }
    }
}
