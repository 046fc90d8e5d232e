package com.elrorio.inet.util;

/**
 * Sleeps for a timeout, then raises its stop flag; whoever finishes first may raise it sooner.
 */
public class SleepThread extends Thread {

    private volatile boolean stop;

    private final long timeout;

    public SleepThread(boolean stop, long timeout) {
        this.stop = stop;
        this.timeout = timeout;
        setDaemon(true);
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + timeout;
        while (!stop && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                break;
            }
        }
        stop = true;
    }

    public boolean getStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
