package com.elrorio.inet.expect;

import java.util.EventObject;

/**
 * The connection of a {@link ConnectionSession} to a host was opened.
 */
public class ConnectedEvent extends EventObject {

    private final String host;
    private final int port;

    public ConnectedEvent(Object source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
