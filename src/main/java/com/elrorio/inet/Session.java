package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

/**
 * A connection's session: an event context (handlers bound per message class, attributes)
 * enclosed in the context of the service that accepted the connection.
 */
public interface Session extends EventContext {

    Connection getConnection();

    /**
     * Replaces the connection, e.g. with its TLS layer.
     */
    void setConnection(Connection connection);

    void close();

    boolean isClosed();
}
