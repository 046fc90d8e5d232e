package com.elrorio.inet.events;

/**
 * The client has nothing to do.
 */
public class IdleEvent extends BaseEvent {

    public IdleEvent(Object source) {
        super(source);
    }

    @Override
    public void accept(EventVisitor listener) {
        listener.onIdle(this);
    }
}
