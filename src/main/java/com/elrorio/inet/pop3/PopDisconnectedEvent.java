package com.elrorio.inet.pop3;

/**
 * The POP3 client disconnected from a host.
 */
public class PopDisconnectedEvent extends java.util.EventObject {

    private final String host;

    public PopDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
