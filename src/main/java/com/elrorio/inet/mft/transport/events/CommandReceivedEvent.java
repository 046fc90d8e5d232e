package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a transport receives a command from a signed-in user.
 */
public class CommandReceivedEvent extends AbstractTransportEvent {

    private final String username;
    private final String command;
    private final String parameters;

    public CommandReceivedEvent(EventContext domain, Session session, String username, String command, String parameters) {
        super(domain, session);
        this.username = username;
        this.command = command;
        this.parameters = parameters;
    }

    public String getUsername() {
        return username;
    }

    public String getCommand() {
        return command;
    }

    public String getParameters() {
        return parameters;
    }

    public CommandReceivedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(CommandReceivedEvent event);
    }
}
