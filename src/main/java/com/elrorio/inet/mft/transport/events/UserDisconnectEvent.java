package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a client's connection to one of its transports closes.
 */
public class UserDisconnectEvent extends AbstractTransportEvent {

    private final String reason;

    public UserDisconnectEvent(EventContext domain, Session session, String reason) {
        super(domain, session);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public UserDisconnectEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserDisconnectEvent event);
    }
}
