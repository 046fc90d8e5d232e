package com.elrorio;

/**
 * Runs a {@link FilePoller} until it is stopped, waking every interval (in
 * milliseconds). The poller's accessors show the thread read its file, interval
 * and running flag and set the flag, never its listeners (no accessor, and nothing
 * adds one); no line says what it checked on the file, and nothing creates a poller.
 */
class PollThread extends Thread {

    private final FilePoller poller;

    PollThread(FilePoller poller) {
        this.poller = poller;
        setDaemon(true);
    }

    @Override
    public void run() {
        FilePoller.setRunning(poller, true);
        while (FilePoller.isRunning(poller)) {
            try {
                Thread.sleep(FilePoller.getInterval(poller));
            } catch (InterruptedException e) {
                FilePoller.setRunning(poller, false);
            }
        }
    }
}
