package com.elrorio.inet.expect;

/**
 * Fails an {@link ExpectSession} that did not see its pattern within its send timeout; the
 * session interrupts it once done.
 */
class TimeoutThread extends Thread {

    private final ExpectSession session;
    private final Object lock;

    TimeoutThread(ExpectSession session, Object lock) {
        this.session = session;
        this.lock = lock;
        setDaemon(true);
    }

    public void run() {
        try {
            Thread.sleep(session.getSendTimeout());
        } catch (InterruptedException e) {
            return;
        }
        synchronized (lock) {
            if (!session.isDone() && session.getHandler() != null) {
                session.getHandler().fail(session, new ExpectException(String.valueOf(session.getSendTimeout())));
            }
        }
    }
}
