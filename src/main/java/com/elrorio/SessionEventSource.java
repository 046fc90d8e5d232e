package com.elrorio;

import java.util.Vector;

/**
 * Holds the {@link EventVisitor} listeners to which a {@link SessionEventForwarder}
 * passes a session's events.
 */
public class SessionEventSource {

    private final Vector listeners = new Vector();

    public synchronized void addListener(EventVisitor listener) {
        listeners.addElement(listener);
    }

    static Vector getListeners(SessionEventSource owner) {
        synchronized (owner) {
            return (Vector) owner.listeners.clone();
        }
    }
}
