/*
 * Holds a file, a poll interval and a running flag for a PollThread. start creates and starts that
 * thread with this poller, and the static accessors give package code access to the private state.
 * stop only clears the flag and does not touch the thread.
 */
package com.elrorio;

import java.io.File;
import java.util.Vector;

public class FilePoller {
    private boolean running = false;
    private File file;
    private PollThread thread;
    private Vector listeners = new Vector();
    private int interval;

    public FilePoller(File file, int interval)
    {
        this.file = file;
        this.interval = interval;
    }

    public void start()
    {
        synchronized (this) {
            // start never sets running itself, so a second call starts another thread unless
            // setRunning(poller, true) was called in between.
            if (!running) {
                thread = new PollThread(this);
                thread.start();
            }
        }
    }

    public void stop()
    {
        running = false;
    }

    static int getInterval(FilePoller poller)
    {
        return poller.interval;
    }

    static boolean isRunning(FilePoller poller)
    {
        return poller.running;
    }

    static boolean setRunning(FilePoller poller, boolean status)
    {
        return poller.running = status;
    }

    static File getFile(FilePoller poller)
    {
        return poller.file;
    }
}
