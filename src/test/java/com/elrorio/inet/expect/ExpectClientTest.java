package com.elrorio.inet.expect;

import com.elrorio.util.LicenseChecker;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * SSH shell automation checks the licence when its client is made, before it reaches the server:
 * no key is registered, so it is refused.
 */
class ExpectClientTest {

    @Test
    void shellAutomationIsRefusedBeforeItConnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(300);
            LicenseChecker licence = new LicenseChecker();
            licence.isValid();
            assertEquals(licence.getMessages(),
                assertThrows(RuntimeException.class, () -> new ExpectClient("127.0.0.1", server.getLocalPort(), "user", "secret")).getMessage());
            assertThrows(SocketTimeoutException.class, server::accept);
        }
    }
}
