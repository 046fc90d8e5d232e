package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.LoginEvent;
import com.elrorio.inet.LoginVisitor;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.util.Assert;

/**
 * Bound for the {@link BindEvent} of each session of a domain's transport: tells the domain how
 * each sign-in the session's protocol reports went ({@link UserLoginEvent}, accepted or refused with
 * its reason). The audit log and the statistics record them; the domain's sign-in restrictions
 * (the lock-out after failed sign-ins, the blocking of an address) count the refused ones.
 */
public class AuditListener implements MessageHandler, LoginVisitor {

    private final Domain domain;

    public AuditListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
        event.getSession().bind(LoginEvent.class, this);
    }

    public void visit(LoginEvent event) {
        new UserLoginEvent(domain, event.getSession(), event.getUsername(), null, event.isSuccessful(),
                event.getMessage()).fire();
    }
}
