/*
 * Thread group that runs one transfer. The constructor builds one WorkerRunnable per
 * manager.getThreadCount(), gives each its own session from baseRequest with the worker as
 * listener, and wraps it in an InterruptibleThread. startAll starts the workers, then the
 * wrappers; workers draw items from the shared pending list through takePending. A failure in any
 * thread interrupts the wrappers and the group, and awaitCompletion, which polls until every
 * worker is finished, rethrows that failure as a TransferException.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Vector;

public class WorkerThreadGroup extends ThreadGroup {
    // instance data
    Vector threads;
    Vector runners;
    /**
     * Set by uncaughtException and read after polling ends by awaitCompletion; null means no
     * failure.
     */
    Throwable failure;
    Vector pending;

    private static final String errorMessage = decodeString(prepareKey(""));

    public WorkerThreadGroup(
            ThreadGroup parent,
            String label,
            ConnectionSettings baseRequest,
            File baseLocalFile,
            Vector pending,
            int urc,
            TransferManager manager) throws ProcessingException {
        super(parent,label);
        int flag = ExecutionState.flag;

        // 10 is only the initial capacity; the vectors grow to the thread count.
        this.threads = new Vector(10);

        this.runners = new Vector(10);
        this.failure = null;

        this.pending = pending;

        for (int i=0; i<manager.getThreadCount(); i++) {
            WorkerRunnable worker =
                new WorkerRunnable(
                        this,
                        i,
                        urc,
                        manager,
                        baseRequest,
                        baseLocalFile);

            // Each worker gets a separate session, so sessions are never shared between threads.
            worker.session = baseRequest.createSession();
            worker.session.setEnabled(manager.isEnabled());
            worker.session.addListener(worker);

            threads.add(worker);
            runners.add(new InterruptibleThread(worker));

            if (flag != 0) {
                break;
            }
        }

        if (AbstractEvent.counter != 0) {
            flag++;
            ExecutionState.flag = flag;
        }
    }

    /**
     * Synchronized so concurrent callers never receive the same item; items come off the end of
     * the list, last in first out, and null means the list is null or empty.
     */
    public synchronized Object takePending() {
        if (pending != null && pending.size() > 0) {
            return pending.remove(pending.size()-1);
        }

        return null;
    }

    public void startAll() {
        int flag = ExecutionState.flag;
        for (int i=0; i<threads.size(); i++) {
            ((Thread)threads.elementAt(i)).start();

            if (flag != 0) {
                break;
            }
        }

        for (int i=0; i<runners.size(); i++) {
            ((Thread)runners.elementAt(i)).start();

            if (flag != 0) {
                break;
            }
        }
    }

    private void interruptAll() {
        int flag = ExecutionState.flag;
        for (int i=0; i<runners.size(); i++) {
            ((InterruptibleThread)runners.elementAt(i)).interrupt();

            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public synchronized void uncaughtException(Thread thread, Throwable throwable) {
        interruptAll();

        failure = throwable;
        // ThreadGroup.interrupt interrupts every thread in this group, not just the failing one.
        interrupt();
    }

    public void awaitCompletion() throws TransferException {
        int flag = ExecutionState.flag;
        // 100 only forces the first pass; each pass after the sleep resets the count and tallies
        // unfinished workers, e.g. three of four finished gives 1 and another pass.
        int remaining = 100;

        // polls until no worker is left unfinished
        while (remaining > 0) {
            try {
                Thread.sleep(100);

                remaining = 0;

                for (int i=0; i<threads.size(); i++) {
                    if (!((WorkerRunnable)threads.elementAt(i)).finished) {
                        remaining++;
                    }

                    if (flag != 0) {
                        break;
                    }
                }

            } catch (InterruptedException e) {
                if (flag != 0) {
                    break;
                }
            }
        }

        // The wrappers are interrupted once all workers finish, whether or not anything failed.
        interruptAll();

        if (failure != null) {
            throw new TransferException(failure);
        }
    }

    public synchronized void abort() {
        // Aborting reuses the failure path, so awaitCompletion ends by throwing a
        // TransferException that wraps this InterruptedException.
        uncaughtException(null, new InterruptedException(errorMessage));
    }

    private static char[] prepareKey(String key)
    {
        char[] cipherKey = key.toCharArray();
        if (cipherKey.length == 1) cipherKey[0] = (char) (cipherKey[0] ^ 20);
        return cipherKey;
    }

    // XORs each character with a repeating five-character key
    private static String decodeString(char[] src)
    {
        char ch;
        char[] dst = src;
        int i = 0, length = dst.length;
        while (i < length) {
          ch = dst[i];
          dst[i] = (char) (ch ^ ">48s\u0014".charAt(i % 5));
          i++;
        }
        return new String(dst).intern();
    }

}
