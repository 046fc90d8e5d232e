package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

/**
 * An event of a user's session on one of a domain's transports (FTP, SFTP, web...): it tells the
 * addresses and ports of both ends.
 */
public abstract class AbstractTransportEvent extends AbstractDomainEvent {

    private final Session session;
    private final String serverIP;
    private final int serverPort;
    private final String clientIP;
    private final int clientPort;

    protected AbstractTransportEvent(EventContext domain, Session session) {
        super(domain);
        this.session = session;
        Connection connection = session != null ? session.getConnection() : null;
        serverIP = connection != null ? connection.getLocalAddress() : null;
        serverPort = connection != null ? connection.getLocalPort() : 0;
        clientIP = connection != null ? connection.getRemoteAddress() : null;
        clientPort = connection != null ? connection.getRemotePort() : 0;
    }

    public Session getSession() {
        return session;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }
}
