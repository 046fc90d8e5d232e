package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.TransferTask;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

/**
 * Bound for the {@link BindEvent} of each session of a domain's transport: counts the session
 * among the domain's connections. It raises {@link UserConnectEvent} in the domain when the session
 * starts and {@link UserDisconnectEvent} when it ends. The domain's connection limits (all, per
 * address) and the licence count these; the admission check the protocol posts at the start of
 * the session then compares the count with the limits. The audit log and the statistics record them.
 */
public class ConnectionCountListener implements MessageHandler, TransferTask {

    private final Domain domain;

    public ConnectionCountListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
        event.getSession().bind(SessionEvent.class, this);
        new UserConnectEvent(domain, event.getSession()).fire();
    }

    public void handle(SessionEvent event) {
        new UserDisconnectEvent(domain, event.getSession(), "").fire();
    }
}
