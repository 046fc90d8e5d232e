package com.elrorio.inet.events;

/**
 * A change of the client's state, named.
 */
public class StatusEvent extends BaseEvent {

    private final String name;

    public StatusEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void accept(EventVisitor listener) {
        listener.onStatus(this);
    }
}
