package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a transport answers a command.
 */
public class ReplySentEvent extends AbstractTransportEvent {

    private final String username;
    private final String reply;
    private final String parameters;

    public ReplySentEvent(EventContext domain, Session session, String username, String reply, String parameters) {
        super(domain, session);
        this.username = username;
        this.reply = reply;
        this.parameters = parameters;
    }

    public String getUsername() {
        return username;
    }

    public String getReply() {
        return reply;
    }

    public String getParameters() {
        return parameters;
    }

    public ReplySentEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ReplySentEvent event);
    }
}
