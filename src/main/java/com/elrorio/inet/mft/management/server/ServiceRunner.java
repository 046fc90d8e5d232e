package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The failover runner: it watches the management listener of the peer server and runs this
 * server's domains while the peer is down (or always, when forced to), stopping them again
 * once the peer is back.
 */
class ServiceRunner implements Disposable {

    private static final long DEFAULT_PERIOD = 10000L;

    private final EventContext context;
    private final String baseDirectory;
    private final String workDirectory;
    private final ManagerConfiguration peer;
    private final String substitution;
    private final Logger logger = Logger.getLogger(getClass().getName());
    private volatile boolean forceStart;
    private volatile boolean running;
    private volatile Boolean domainsRunning;
    private Thread watcher;

    ServiceRunner(EventContext context, String baseDirectory, String workDirectory, ManagerConfiguration peer,
                  String substitution) {
        Assert.notNull(context);
        this.context = context;
        this.baseDirectory = baseDirectory;
        this.workDirectory = workDirectory;
        Assert.notNull(peer);
        this.peer = peer;
        this.substitution = substitution;
    }

    /**
     * Checks the peer's address and takes the start mode.
     *
     * @param forceStart whether this server runs its domains whatever the peer does
     * @param watching   whether the runner will watch the peer (a runner that only checks a
     *                   configuration does not)
     */
    void init(boolean forceStart, boolean watching) throws IOException {
        InetAddress.getByName(peer.getHost());
        this.forceStart = forceStart;
        if (watching) {
            check();
        }
    }

    synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        watcher = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(period());
                        check();
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        logger.log(Level.WARNING, e.toString(), e);
                    }
                }
            }
        }, getClass().getSimpleName());
        watcher.setDaemon(true);
        watcher.start();
    }

    void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
        check();
    }

    /** @return whether the peer's management listener accepts connections */
    boolean isPeerAlive() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(peer.getHost(), peer.getPort()), (int) period());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing to free
            }
        }
    }

    /** Runs the domains where the peer is down or the start is forced, stops them otherwise. */
    synchronized void check() {
        boolean run = forceStart || !isPeerAlive();
        if (domainsRunning != null && domainsRunning.booleanValue() == run) {
            return;
        }
        for (Domain domain : new DomainLister(context).dispatch().getDomains()) {
            if (run) {
                domain.start();
            } else {
                domain.stop();
            }
        }
        domainsRunning = Boolean.valueOf(run);
        logger.log(Level.INFO, (run ? "running the domains for " : "leaving the domains to ") + peer.getHost() + ':' + peer.getPort());
    }

    public synchronized void dispose() {
        running = false;
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
    }

    private long period() {
        long timeout = peer.getConnectionTimeout();
        return timeout > 0 ? timeout : DEFAULT_PERIOD;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + peer + ", " + substitution + ", " + baseDirectory + ", " + workDirectory + '}';
    }
}
