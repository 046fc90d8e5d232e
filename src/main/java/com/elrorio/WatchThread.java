package com.elrorio;

/**
 * Runs a {@link FileWatcher}, waking every interval (in milliseconds) until
 * interrupted. The watcher's accessors show the thread read its files and interval
 * and set its running flag (never read it); the watcher has no listeners, no line
 * says what it checked on the files, and nothing creates a watcher.
 */
class WatchThread extends Thread {

    private final FileWatcher watcher;

    WatchThread(FileWatcher watcher) {
        this.watcher = watcher;
        setDaemon(true);
    }

    @Override
    public void run() {
        FileWatcher.setRunning(watcher, true);
        while (true) {
            try {
                Thread.sleep(FileWatcher.getInterval(watcher));
            } catch (InterruptedException e) {
                FileWatcher.setRunning(watcher, false);
                return;
            }
        }
    }
}
