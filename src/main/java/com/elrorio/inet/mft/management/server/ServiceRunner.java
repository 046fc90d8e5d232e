package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Disposable;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;

/**
 * The failover runner: a management client of the peer server (over TLS, with this server's key
 * store and the peer's password) that runs this server's domains while it can't sign in to the
 * peer (or always, when forced to), and stops them while it can.
 */
class ServiceRunner extends AbstractManagerService implements Disposable {

    private static final long DEFAULT_PERIOD = 10000L;

    private volatile boolean forceStart;
    private volatile boolean running;
    private Thread watcher;

    /**
     * @param keyStore         the name of the key store file the runner signs in to the peer with
     * @param keyStorePassword its password
     * @param peer             the peer's management listener and password
     * @param substitution     not read here: the failover configuration that the caller holds keeps it
     */
    ServiceRunner(EventContext context, String keyStore, String keyStorePassword, ManagerConfiguration peer,
                  String substitution) throws Exception {
        super(context, keyStore, keyStorePassword, peer);
    }

    /**
     * Checks the peer's address and takes the start mode.
     *
     * @param forceStart whether this server runs its domains whatever the peer does
     * @param watching   whether the runner will watch the peer (a runner that only checks a
     *                   configuration does not)
     */
    void init(boolean forceStart, boolean watching) throws IOException {
        InetAddress.getByName(configuration.getHost());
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

    /**
     * @return whether the peer's management listener greets the runner over TLS (the runner then
     *         signs in with the peer's password: a refusal is logged, the peer still lives)
     */
    boolean isPeerAlive() {
        Session session = null;
        try {
            ActiveSocketConnector connector = new ActiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
            connector.setTimeout((int) period());
            session = new ContextHandle(new CommonEventContext(), connector.openConnection(), true);
            session.setAttribute(ID_SEQUENCE_KEY, new Sequence(0L, 2147483647L));
            initMessageChannel(session);
            bindMessageAssemblers(session, ASSEMBLERS);
            bindSessionEvents(session);
            SSLSocketConnection connection = new SSLSocketConnection((SocketConnection) session.getConnection(), sslContext.getSocketFactory());
            connection.setOwner(true);
            connection.getSocket().setUseClientMode(true);
            connection.setShutdownSSL(true);
            connection.setTimeout(period());
            session.setConnection(connection);
            new InboundMessageEvent(session).read();
        } catch (Exception e) {
            logger.log(Level.FINE, String.valueOf(configuration), e);
            if (session != null) {
                session.close();
            }
            return false;
        }
        try {
            PasswordMsg.createOutgoing(session, configuration.getPassword()).send();
            if (!(new InboundMessageEvent(session).read().getMessage() instanceof OkMsg)) {
                throw new IOException(configuration.toString());
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, String.valueOf(configuration), e);
        } finally {
            session.close();
        }
        return true;
    }

    /** Runs the domains where the peer is down or the start is forced, stops them otherwise. */
    synchronized void check() {
        boolean run = forceStart || !isPeerAlive();
        for (Domain domain : new DomainLister(context).dispatch().getDomains()) {
            if (run) {
                domain.start();
            } else {
                domain.stop();
            }
        }
    }

    public synchronized void dispose() {
        running = false;
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
    }

    private long period() {
        long timeout = configuration.getConnectionTimeout();
        return timeout > 0 ? timeout : DEFAULT_PERIOD;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + configuration + '}';
    }
}
