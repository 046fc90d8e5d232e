package com.elrorio;

/**
 * Watches a {@link WorkerRunnable} until it finishes; interrupting this thread
 * interrupts the worker and closes its session, so that a worker blocked in a
 * transfer is released too.
 */
public class InterruptibleThread extends Thread {

    private final WorkerRunnable worker;

    public InterruptibleThread(WorkerRunnable worker) {
        super(worker.getThreadGroup(), worker.getName() + "-watch");
        this.worker = worker;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            worker.join();
        } catch (InterruptedException e) {
            worker.interrupt();
            worker.abort();
        }
    }
}
