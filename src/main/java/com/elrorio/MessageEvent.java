package com.elrorio;

import java.util.EventObject;

/**
 * Event carrying a text message beside its source; the message is stored as given, null included.
 */
public class MessageEvent extends EventObject {
    // instance data
    String message = null;

    public MessageEvent(Object source, String message) {
        super(source);

        this.message = message;
    }

    /**
     * @return message
     */
    public String getMessage() {
        return message;
    }
}
