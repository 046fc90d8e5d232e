package com.elrorio.inet.ftp;

/**
 * The SMTP client connected to a host.
 */
public class ConnectedEvent extends java.util.EventObject {

    private final String host;

    public ConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
