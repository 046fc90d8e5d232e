package com.elrorio.inet.transfer;

import com.elrorio.inet.security.SshParameters;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SCP (no licence check) against an SSH server with SCP on loopback. The client opens the
 * connection, then stops before its identification line: that line's charset is a hidden string.
 * The server sees the connection and no identification from the client.
 */
class SFTPClientTest {

    @Test
    void connectStopsBeforeTheIdentificationLine(@TempDir File dir) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(dir, "host.key").toPath()));
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        server.setCommandFactory(new ScpCommandFactory());
        CountDownLatch closed = new CountDownLatch(1);
        AtomicReference<String> clientVersion = new AtomicReference<>("none");
        server.addSessionListener(new SessionListener() {
            @Override
            public void sessionClosed(Session session) {
                clientVersion.set(session.getClientVersion());
                closed.countDown();
            }
        });
        server.start();
        try {
            SFTPClient client = new SFTPClient(new SshParameters("127.0.0.1", server.getPort(), "user", "secret"));

            assertThrows(IOException.class, client::connect);
            assertFalse(client.isConnected());
            assertTrue(closed.await(10, TimeUnit.SECONDS), "the server saw the client's connection");
            assertNull(clientVersion.get());
        } finally {
            server.stop(true);
        }
    }
}
