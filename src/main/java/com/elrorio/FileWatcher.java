/*
 * Holds an array of files, a poll interval and a running flag for a WatchThread. start creates and
 * starts that thread with this watcher, and the static accessors expose the private state to
 * package code; stop only clears the flag.
 */
package com.elrorio;

import java.io.File;

public class FileWatcher {
    private boolean running = false;
    private WatchThread thread;
    private File[] files;
    private int interval;

    public FileWatcher(File[] files, int interval)
    {
        // The array is kept by reference, so later changes by the caller show through getFiles.
        this.files = files;
        this.interval = interval;
    }

    public void start()
    {
        synchronized (this) {
            // running is not set here, so repeated calls start new threads until setRunning marks
            // the watcher running.
            if (!running) {
                thread = new WatchThread(this);
                thread.start();
            }
        }
    }

    public void stop()
    {
        running = false;
    }

    static boolean setRunning(FileWatcher watcher, boolean running)
    {
        return watcher.running = running;
    }

    static File[] getFiles(FileWatcher watcher)
    {
        return watcher.files;
    }

    static int getInterval(FileWatcher watcher)
    {
        return watcher.interval;
    }

}
