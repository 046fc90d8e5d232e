package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.GlobalConnectionLimit;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPBlockRequest;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The listeners an SFTP service binds for its sessions (as SftpSessionFactory.createContext does),
 * in a domain with IP access rules and a connection limit: each accepted connection gets a session
 * and a BindEvent, as ConnectionAcceptorTask does.
 */
class SessionListenersTest {

    @Test
    void deniedPeerIsRefusedAllowedOneIsCountedUntilItsRulesChange() throws Exception {
        Domain domain = new Domain("d1", "");
        domain.start();
        new IPAccessController(domain, new IPAccessRule[] {
                new IPAccessRule("127.0.0.2", "", false), new IPAccessRule("*", "", true)});
        new GlobalConnectionLimit(domain, 0);
        CommonEventContext service = new CommonEventContext(domain.getName(), domain);
        service.bind(BindEvent.class, new ConnectionAcceptListener(domain));
        service.bind(BindEvent.class, new IpAccessListener(domain));
        service.bind(BindEvent.class, new AccessControlListener(domain));
        service.bind(BindEvent.class, new SessionTrackingListener(domain));
        service.bind(BindEvent.class, new ConnectionCountListener(domain));
        service.bind(BindEvent.class, new AuditListener(domain));

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (ServerSocket server = new ServerSocket(0, 2, loopback);
             Socket denied = new Socket(loopback, server.getLocalPort(), InetAddress.getByName("127.0.0.2"), 0);
             Socket deniedAccepted = server.accept();
             Socket allowed = new Socket(loopback, server.getLocalPort());
             Socket allowedAccepted = server.accept()) {
            Session refused = new ContextHandle(service, new SocketConnection(deniedAccepted), true);
            assertThrows(SecurityException.class, () -> new BindEvent(service, refused).fire());

            // the refused one is not counted: the limit of no connection beyond none still holds
            assertAdmitted(domain, true);
            Session session = new ContextHandle(service, new SocketConnection(allowedAccepted), true);
            new BindEvent(service, session).fire();
            assertAdmitted(domain, false);

            // the peer's address blocked: its session ends and leaves the count
            new IPBlockRequest(domain, "127.0.0.1", "").execute();
            assertTrue(session.isClosed());
            assertAdmitted(domain, true);
        }

        domain.stop();
        Session late = new ContextHandle(service, new SocketConnection(new Socket()), true);
        assertThrows(IllegalStateException.class, () -> new BindEvent(service, late).fire());
    }

    /** The check the protocol posts when a counted session starts, for a peer the rules allow. */
    private static void assertAdmitted(Domain domain, boolean admitted) throws Exception {
        NamedRequest request = new NamedRequest("127.0.0.3", 0, true);
        if (admitted) {
            domain.post(request);
        } else {
            assertThrows(Request.RequestException.class, () -> domain.post(request));
        }
    }
}
