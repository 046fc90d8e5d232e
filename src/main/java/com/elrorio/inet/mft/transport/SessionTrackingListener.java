package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.LoginEvent;
import com.elrorio.inet.LoginVisitor;
import com.elrorio.inet.LogoutEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.TransferTask;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.Assert;

/**
 * Bound for the {@link BindEvent} of each session of a domain's transport: follows who is signed
 * in on the session, so that the domain's list of signed-in sessions and its statistics drop the
 * session's user when the user signs out or the session ends ({@link UserLogoutEvent}). The
 * sign-in itself reaches the domain through {@link AuditListener}.
 */
public class SessionTrackingListener implements MessageHandler {

    private final Domain domain;

    public SessionTrackingListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        Tracker tracker = new Tracker(session);
        session.bind(LoginEvent.class, tracker);
        session.bind(LogoutEvent.class, tracker);
        session.bind(SessionEvent.class, tracker);
    }

    /** The user signed in on one session. */
    private final class Tracker implements LoginVisitor, LogoutEvent.Handler, TransferTask {

        private final Session session;
        private String user;

        Tracker(Session session) {
            this.session = session;
        }

        public void visit(LoginEvent event) {
            if (event.isSuccessful()) {
                logout();
                synchronized (this) {
                    user = event.getUsername();
                }
            }
        }

        public void handle(LogoutEvent event) {
            logout();
        }

        public void handle(SessionEvent event) {
            logout();
        }

        private void logout() {
            String login;
            synchronized (this) {
                login = user;
                user = null;
            }
            if (login != null) {
                new UserLogoutEvent(domain, session, login).fire();
            }
        }
    }
}
