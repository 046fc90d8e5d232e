package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Something an SFTP client did, handed to each {@link EventVisitor} of the client.
 */
public abstract class BaseEvent extends EventObject {

    public static int flowFlag;

    public BaseEvent(Object source) {
        super(source);
    }

    /**
     * Hands this event to the visitor's method for its kind.
     */
    public abstract void accept(EventVisitor visitor);
}
