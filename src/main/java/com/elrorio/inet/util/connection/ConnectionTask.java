package com.elrorio.inet.util.connection;

/**
 * A task that runs a connection or waits for connections until it is cancelled.
 */
public abstract class ConnectionTask implements Runnable {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
