package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

/**
 * The session of one connection, enclosed in the context of its service.
 */
public class ContextHandle extends CommonEventContext implements Session {

    private volatile Connection connection;
    private final boolean closeConnection;
    private volatile boolean closed;

    /**
     * @param context         the enclosing (service) context
     * @param connection      the connection with the peer
     * @param closeConnection whether closing the session closes the connection
     */
    public ContextHandle(EventContext context, Connection connection, boolean closeConnection) {
        super(null, context);
        Assert.notNull(connection);
        this.connection = connection;
        this.closeConnection = closeConnection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        if (closeConnection) connection.close();
        new SessionEvent(this, this).fire();
    }

    public boolean isClosed() {
        return closed || connection.isClosed();
    }

    public String toString() {
        return connection.getRemoteAddress() + ":" + connection.getRemotePort();
    }
}
