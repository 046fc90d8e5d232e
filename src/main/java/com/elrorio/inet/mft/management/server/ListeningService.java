package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionAcceptorTask;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.transport.ServerSettings;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

/**
 * A transport service of a domain that listens on a host and port while it runs: each connection
 * gets a session in the service's own context (inside the domain's), where the protocol's handlers
 * bind themselves.
 */
class ListeningService extends AbstractService2 {

    private final String host;
    private final int port;
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    /** The context of the service's sessions. */
    protected final CommonEventContext serviceContext;
    private ConnectionAcceptorTask task;

    ListeningService(EventContext domain, String host, int port) {
        this(domain, host, port, null, null);
    }

    /** A service that listens as the settings say, its sockets with their buffer sizes. */
    ListeningService(EventContext domain, ServerSettings settings) {
        this(domain, settings.getHost(), settings.getPort(), settings.getReceiveBufferSize(), settings.getSendBufferSize());
    }

    private ListeningService(EventContext domain, String host, int port, Integer receiveBufferSize, Integer sendBufferSize) {
        super(domain);
        this.host = host;
        this.port = port;
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
        serviceContext = new CommonEventContext(domain.getName(), domain);
    }

    @Override
    protected void actualStart() throws Exception {
        super.actualStart();
        task = new ConnectionAcceptorTask(new PassiveSocketConnector(host, port, receiveBufferSize, sendBufferSize), serviceContext,
                new MultiThreadedExecutor(true));
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    protected void actualStop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        super.actualStop();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + host + ':' + port + ", " + super.toString() + '}';
    }
}
