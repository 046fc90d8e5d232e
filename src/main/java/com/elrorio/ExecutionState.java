package com.elrorio;

/**
 * A thread of a synchronisation that can be cancelled by interrupting it
 * (or its thread group); the work checks for that between its steps.
 */
public abstract class ExecutionState extends Thread {

    public static int flag = 0;

    protected ExecutionState(ThreadGroup group, String name) {
        super(group, name);
    }

    /** @throws SyncException when the thread has been interrupted */
    protected void checkCancelled() throws SyncException {
        if (isInterrupted()) {
            throw new SyncException("cancelled");
        }
    }
}
