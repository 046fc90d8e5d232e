package com.elrorio;

/**
 * A session reached (or named) a host.
 */
public class HostEvent extends BaseEvent {
    private final String host;

    public HostEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
