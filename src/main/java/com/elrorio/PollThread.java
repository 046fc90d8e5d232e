package com.elrorio;

/**
 * Runs a {@link FilePoller} until it is stopped, waking every interval (in
 * milliseconds). The poller keeps no listener registry a poll could report to.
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
