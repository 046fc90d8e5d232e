package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a user has tried to sign in (successfully or not).
 */
public class UserLoginEvent extends AbstractTransportEvent {

    private final String username;
    private final String groupName;
    private final boolean success;
    private final String message;

    public UserLoginEvent(EventContext domain, Session session, String username, String groupName, boolean success, String message) {
        super(domain, session);
        this.username = username;
        this.groupName = groupName;
        this.success = success;
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public UserLoginEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserLoginEvent event);
    }
}
