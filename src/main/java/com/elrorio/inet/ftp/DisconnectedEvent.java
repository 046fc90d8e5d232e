package com.elrorio.inet.ftp;

/**
 * The SMTP client disconnected from a host.
 */
public class DisconnectedEvent extends java.util.EventObject {

    private final String host;

    public DisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
