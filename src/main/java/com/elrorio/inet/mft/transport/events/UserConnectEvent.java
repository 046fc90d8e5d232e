package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a client connects to one of its transports.
 */
public class UserConnectEvent extends AbstractTransportEvent {


    public UserConnectEvent(EventContext domain, Session session) {
        super(domain, session);
    }

    public UserConnectEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserConnectEvent event);
    }
}
