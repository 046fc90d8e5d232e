package com.elrorio.inet.events;

/**
 * The client disconnected from a host.
 */
public class DisconnectedEvent extends StatusEvent {

    private final String host;

    public DisconnectedEvent(Object source, String host) {
        super(source, host);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
