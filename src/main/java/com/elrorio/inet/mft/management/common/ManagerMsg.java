package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;

/**
 * A message of the management protocol: it belongs to a session and carries the id that
 * pairs a request with its answer.
 */
public abstract class ManagerMsg extends PendingMessage {

    /**
     * Marker of the handlers an exchange offers to the answer it reads.
     */
    public interface MessageHandler {
    }

    protected final long id;

    protected ManagerMsg(Session session, long id) {
        super(session);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Passes this message to the handler an exchange offers for its answer; a message the
     * exchange does not expect has no such handler.
     */
    public void accept(MessageHandler handler, MessageChannel channel) throws Exception {
        throw new ClassCastException(getClass().getName());
    }
}
