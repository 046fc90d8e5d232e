package com.elrorio.inet.smtp;

import com.elrorio.util.LicenseChecker;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The mail, HTTP and shell clients check the licence when they are made, before they reach any
 * server: no key is registered, so each refuses to be made (shown here for the SMTP client).
 */
class LicenceCheckTest {

    @Test
    void smtpClientIsRefusedBeforeItConnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(300);
            LicenseChecker licence = new LicenseChecker();
            licence.isValid();
            assertEquals(licence.getMessages(),
                assertThrows(RuntimeException.class, () -> new SmtpClient("127.0.0.1", server.getLocalPort())).getMessage());
            assertThrows(SocketTimeoutException.class, server::accept);
        }
    }
}
