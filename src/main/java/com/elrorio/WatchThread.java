package com.elrorio;

/**
 * Runs a {@link FileWatcher}, waking every interval (in milliseconds) until
 * interrupted. The watcher keeps no listener registry a change could be reported to.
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
