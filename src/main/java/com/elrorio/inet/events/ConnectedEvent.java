package com.elrorio.inet.events;

/**
 * The client connected to a host.
 */
public class ConnectedEvent extends BaseEvent {

    private final String name;

    public ConnectedEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void accept(EventVisitor listener) {
        listener.onConnected(this);
    }
}
