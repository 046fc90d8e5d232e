package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.TransferTask;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IpEventListener;
import com.elrorio.util.Assert;

/**
 * Bound for the {@link BindEvent} of each session of a domain's transport: keeps the session
 * under the domain's access rules while it lasts. When the rules change (an administrator's edit,
 * or an address blocked after failed sign-ins), the session's peer is checked again as at its
 * start, and a session whose peer is now refused is closed.
 */
public class AccessControlListener implements MessageHandler {

    private final Domain domain;

    public AccessControlListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
        Guard guard = new Guard(event.getSession());
        domain.bind(IPAccessRulesUpdatedEvent.class, guard);
        event.getSession().bind(SessionEvent.class, guard);
    }

    /** Follows the domain's rules for one session, until it ends. */
    private final class Guard implements IpEventListener, TransferTask {

        private final Session session;

        Guard(Session session) {
            this.session = session;
        }

        public void handle(IPAccessRulesUpdatedEvent event) {
            if (session.isClosed()) {
                domain.unbind(IPAccessRulesUpdatedEvent.class, this);
                return;
            }
            try {
                IpAccessListener.check(session);
            } catch (SecurityException e) {
                session.close();
            }
        }

        public void handle(SessionEvent event) {
            domain.unbind(IPAccessRulesUpdatedEvent.class, this);
        }
    }
}
