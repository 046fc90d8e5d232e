package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Request;

/**
 * Bound for the {@link BindEvent} of each session of a domain's transport: checks the peer's
 * address against the domain's access rules before the session starts. It posts the session's
 * address as the FTP server does for a data connection (not counted against the connection limits):
 * the domain's IP access rules and time rules answer it. A refused peer's session is refused; the
 * acceptor then closes its connection.
 */
public class IpAccessListener implements MessageHandler {

    /** @param domain the session's domain: the session's request reaches its rules through the session's contexts */
    public IpAccessListener(Domain domain) {
        Assert.notNull(domain);
    }

    public void handle(BindEvent event) {
        check(event.getSession());
    }

    static void check(Session session) {
        Connection connection = session.getConnection();
        try {
            session.post(new NamedRequest(connection.getRemoteAddress(), connection.getRemotePort(), false));
        } catch (Request.RequestException e) {
            throw new SecurityException(e.getMessage(), e);
        }
    }
}
