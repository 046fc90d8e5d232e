package com.elrorio.util;

/**
 * A worker thread of a {@link ThreadPool}: it puts itself into the pool's queue of idle workers,
 * runs the task it is handed with {@link #process(Runnable)}, and goes back to the queue.
 */
public class PoolWorker {

    private final ObjectFIFO idleWorkers;
    private final ObjectFIFO tasks = new ObjectFIFO(1);
    private final Thread thread;
    private volatile boolean stopped;

    public PoolWorker(ObjectFIFO idleWorkers) {
        Assert.notNull(idleWorkers);
        this.idleWorkers = idleWorkers;
        thread = new Thread(new Runnable() {
            public void run() {
                work();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Hands a task to this (idle) worker. */
    public void process(Runnable task) throws InterruptedException {
        tasks.add(task);
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    /** Stops the worker once its current task, if any, is done. */
    public void stop() {
        stopped = true;
        thread.interrupt();
    }

    private void work() {
        try {
            while (!stopped) {
                idleWorkers.add(this);
                Runnable task = (Runnable) tasks.remove();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // a failing task does not stop the worker
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
