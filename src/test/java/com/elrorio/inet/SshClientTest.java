package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import com.elrorio.inet.util.ConnectionParameters;

/**
 * The SSH client transport's first step as the client's connection factory runs it (the login
 * task over a connector), against a listening socket on loopback.
 */
class SshClientTest {

    @Test
    void clientConnectsAndStopsAtItsHiddenIdentificationCharset() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Connector2 connector = new Connector2(
                    new ConnectionParameters("127.0.0.1", server.getLocalPort(), 5000), new ClientSettings());
            LoginTask login = new LoginTask();
            login.setUsername("ssh-userauth");
            login.setConnection(connector);
            login.run();

            // The identification line is encoded with a hidden (empty) charset name: the client
            // stops there, sends nothing and closes the connection.
            assertTrue(login.getError() instanceof UnsupportedEncodingException, String.valueOf(login.getError()));
            assertTrue(connector.isClosed());
            try (Socket accepted = server.accept()) {
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                InputStream in = accepted.getInputStream();
                for (int b = in.read(); b >= 0; b = in.read()) {
                    received.write(b);
                }
                assertEquals(0, received.size());
            }
        }
    }
}
