package com.elrorio;

/**
 * The thread group a synchronisation runs in: waits for its
 * {@link TransferThread} and hands back what made it fail.
 */
public class TransferQueue extends ThreadGroup {

    private TransferThread worker;
    private Throwable failure;

    public TransferQueue() {
        super("sync");
    }

    public void setWorker(TransferThread worker) {
        this.worker = worker;
    }

    public void awaitCompletion() throws SyncException {
        try {
            worker.join();
        } catch (InterruptedException e) {
            interrupt();
            throw new SyncException("cancelled", e);
        }
        synchronized (this) {
            if (failure instanceof SyncException) {
                throw (SyncException) failure;
            }
            if (failure != null) {
                throw new SyncException(String.valueOf(failure.getMessage()), failure);
            }
        }
    }

    @Override
    public synchronized void uncaughtException(Thread thread, Throwable throwable) {
        if (failure == null) {
            failure = throwable;
        }
    }
}
