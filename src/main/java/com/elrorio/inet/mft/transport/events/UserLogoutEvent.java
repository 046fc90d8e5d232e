package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a signed-in user signs out.
 */
public class UserLogoutEvent extends AbstractTransportEvent {

    private final String username;

    public UserLogoutEvent(EventContext domain, Session session, String username) {
        super(domain, session);
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public UserLogoutEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserLogoutEvent event);
    }
}
