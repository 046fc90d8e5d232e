package com.elrorio.util.task;

/**
 * A task run once, in a thread of its own or by a {@link TaskExecutor}: {@link #run()} calls
 * {@link #onStart()}, {@link #execute()}, {@link #onError(Throwable)} where it fails, and
 * {@link #onDone()}, and tells its {@link Listener} of each step. It can be cancelled at any time;
 * {@link #execute()} checks {@link #canceled} where it can stop.
 */
public abstract class AbstractTask implements Runnable {

    /** Set once the task is cancelled; synchronize on it to test and set it together. */
    protected final Flag canceled = new Flag();

    private volatile Listener listener;
    private boolean started;
    private boolean done;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void run() {
        synchronized (this) {
            started = true;
            notifyAll();
        }
        Listener l = listener;
        try {
            if (l != null) l.taskStarted(this);
            onStart();
            execute();
        } catch (Throwable t) {
            onError(t);
            if (l != null) l.taskError(this, t);
        } finally {
            onDone();
            if (l != null) l.taskDone(this);
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    /** Waits until {@link #run()} has begun. */
    public synchronized void waitUntilStarted() {
        while (!started) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits until {@link #run()} has ended. */
    public synchronized void waitUntilDone() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized boolean isDone() {
        return done;
    }

    public void cancel() {
        canceled.set(true);
    }

    public boolean isCanceled() {
        return canceled.isTrue();
    }

    /** The work of the task. */
    protected abstract void execute() throws Throwable;

    protected void onStart() {
    }

    protected void onError(Throwable error) {
    }

    protected void onDone() {
    }

    /** Hears of the steps of a task. */
    public interface Listener {

        void taskStarted(AbstractTask task);

        void taskError(AbstractTask task, Throwable error);

        void taskDone(AbstractTask task);
    }

    /** A boolean that threads share. */
    public static final class Flag {

        private volatile boolean value;

        public void set(boolean value) {
            this.value = value;
        }

        public boolean isTrue() {
            return value;
        }

        public boolean isFalse() {
            return !value;
        }
    }
}
