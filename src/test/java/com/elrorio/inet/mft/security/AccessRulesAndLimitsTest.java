package com.elrorio.inet.mft.security;

import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.Request;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A domain's restrictions as the server's security settings set them: the IP access rules, the
 * blocking of an address after failed sign-ins (and its end), the connections per address.
 */
class AccessRulesAndLimitsTest {

    @Test
    void rulesBlockingAndConnectionLimitDecideWhoConnects() throws Exception {
        Domain domain = new Domain("d1", "");
        new IPAccessController(domain, new IPAccessRule[] {
                new IPAccessRule("10.*", "lan", false), new IPAccessRule("*", "all", true)});
        new LoginFailureBlocker(domain, 2, 60000L, 1L);
        new PerIpConnectionLimit(domain, 1);

        assertAllowed(domain, "192.168.0.9");
        assertDenied(domain, "10.1.2.3");

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            Session session = new ContextHandle(domain, new SocketConnection(accepted), false);
            String peer = accepted.getInetAddress().getHostAddress();

            // a failed sign-in counts, a successful one clears the count
            new UserLoginEvent(domain, session, "bob", "", false, "").fire();
            new UserLoginEvent(domain, session, "bob", "", true, "").fire();
            new UserLoginEvent(domain, session, "bob", "", false, "").fire();
            assertAllowed(domain, peer);
            new UserLoginEvent(domain, session, "bob", "", false, "").fire();
            assertDenied(domain, peer);
            assertFalse(new IPAccessRulesRequest(domain).execute().getRules()[0].isAllowed());

            // the block lasts a millisecond: the server's clock ends it
            Thread.sleep(5);
            new CurrentTimeEvent(domain).fire();
            assertAllowed(domain, peer);

            // one connection per address: a second one is refused until one leaves
            new UserConnectEvent(domain, session).fire();
            new UserConnectEvent(domain, session).fire();
            assertThrows(Request.RequestException.class, () -> domain.post(new NamedRequest(peer, 0, true)));
            new UserDisconnectEvent(domain, session, "").fire();
            domain.post(new NamedRequest(peer, 0, true));
        }
    }

    private static void assertAllowed(Domain domain, String address) throws Exception {
        domain.post(new NamedRequest(address, 0, false));
    }

    private static void assertDenied(Domain domain, String address) {
        assertThrows(Request.RequestException.class, () -> domain.post(new NamedRequest(address, 0, false)));
    }
}
