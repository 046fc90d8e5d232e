package com.elrorio.util.task;

import java.util.LinkedHashSet;
import java.util.Set;

/** Runs each task in a thread of its own. */
public class MultiThreadedExecutor implements TaskExecutor {

    private final boolean daemon;
    private final Set<AbstractTask> running = new LinkedHashSet<AbstractTask>();
    private boolean stopped;

    /** @param daemon whether the threads are daemon threads */
    public MultiThreadedExecutor(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void addTask(final AbstractTask task) {
        if (stopped) return;
        running.add(task);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (MultiThreadedExecutor.this) {
                        running.remove(task);
                    }
                }
            }
        });
        thread.setDaemon(daemon);
        thread.start();
    }

    public synchronized void start() {
        stopped = false;
    }

    public synchronized void stop() {
        stopped = true;
        for (AbstractTask task : running) task.cancel();
    }
}
