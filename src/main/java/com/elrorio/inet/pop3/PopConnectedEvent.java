package com.elrorio.inet.pop3;

/**
 * The POP3 client connected to a host.
 */
public class PopConnectedEvent extends java.util.EventObject {

    private final String host;

    public PopConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
