package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ChannelEventListener;
import com.elrorio.inet.MessageEventListener;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.MessageReceivedEvent;
import com.elrorio.inet.MessageSentEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionAttributes;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * Bound for the {@link BindEvent} of each session of a domain's transport: tells the domain of each
 * command the session's protocol reads from the client ({@link CommandReceivedEvent}) and each reply
 * it sends ({@link ReplySentEvent}), with the signed-in user's login. The audit log records them.
 */
public class CommandListener implements MessageHandler, MessageEventListener, ChannelEventListener {

    private final Domain domain;

    public CommandListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
        event.getSession().bind(MessageReceivedEvent.class, this);
        event.getSession().bind(MessageSentEvent.class, this);
    }

    public void handle(MessageReceivedEvent event) {
        PendingMessage command = event.getMessage();
        new CommandReceivedEvent(domain, event.getSession(), getLogin(event.getSession()), command.getName(),
                command.getParametersString()).fire();
    }

    public void handle(MessageSentEvent event) {
        PendingMessage reply = event.getMessage();
        new ReplySentEvent(domain, event.getSession(), getLogin(event.getSession()), reply.getName(),
                reply.getParametersString()).fire();
    }

    private static String getLogin(Session session) {
        Account account = SessionAttributes.getAccount(session);
        return account != null ? account.getLogin() : "";
    }
}
