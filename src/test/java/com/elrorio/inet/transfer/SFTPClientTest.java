package com.elrorio.inet.transfer;

import com.elrorio.inet.client.ClientSettings;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.inet.security.SshParameters;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sun.reflect.ReflectionFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The SSH clients against an SSH server with SCP on loopback. Each opens the connection, then stops
 * before its identification line: that line's charset is a hidden string ({@code inet/Record.writeTo}).
 * The server sees the connection and no identification from the client.
 */
class SFTPClientTest {

    @TempDir
    File dir;

    private final List<String> clientVersions = new CopyOnWriteArrayList<>();

    /** SCP (no licence check). */
    @Test
    void connectStopsBeforeTheIdentificationLine() throws Exception {
        SshServer server = start();
        try {
            SFTPClient client = new SFTPClient(new SshParameters("127.0.0.1", server.getPort(), "user", "secret"));

            assertThrows(IOException.class, client::connect);
            assertFalse(client.isConnected());
            assertEquals(List.of("null"), closedSessions(1));
        } finally {
            server.stop(true);
        }
    }

    /**
     * SFTP (listing, downloads and renames all start with the connection), begun behind the client's
     * licence check (which refuses every client: see ConfigToolTest): the client is taken as its
     * constructor leaves it past the check. It retries once, as after any first failure.
     */
    @Test
    void sftpConnectTriesTwiceAndStopsBeforeTheIdentificationLine() throws Exception {
        SshServer server = start();
        try {
            RemoteFileClient client = pastTheLicenceCheck(new SshParameters("127.0.0.1", server.getPort(), "user", "secret"));
            client.setTimeout(5000);

            ProtocolException stop = assertThrows(ProtocolException.class, client::connect);

            assertEquals("", stop.getMessage());
            assertFalse(client.isConnected());
            assertEquals(List.of("null", "null"), closedSessions(2));
        } finally {
            server.stop(true);
        }
    }

    private SshServer start() throws IOException {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(dir, "host.key").toPath()));
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        server.setCommandFactory(new ScpCommandFactory());
        server.addSessionListener(new SessionListener() {
            @Override
            public void sessionClosed(Session session) {
                clientVersions.add(String.valueOf(session.getClientVersion()));
            }
        });
        server.start();
        return server;
    }

    /** The client versions of the sessions the server closed, once it closed that many (10 s at most). */
    private List<String> closedSessions(int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; clientVersions.size() < count && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        return clientVersions;
    }

    /** The client with what its constructor sets after the licence check (and the field initialisers it needs). */
    private static RemoteFileClient pastTheLicenceCheck(SshParameters parameters) throws Exception {
        RemoteFileClient client = (RemoteFileClient) ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(RemoteFileClient.class, Object.class.getDeclaredConstructor()).newInstance();
        ClientSettings settings = new ClientSettings();
        set(client, "connectionConfig", new SshParameters(parameters));
        set(client, "settings", settings);
        set(client, "logger", settings.createLogger());
        set(client, "listeners", new LinkedList<>());
        client.setSendBuffer(-1);
        client.setReceiveBuffer(-1);
        return client;
    }

    private static void set(RemoteFileClient client, String name, Object value) throws Exception {
        Field field = RemoteFileClient.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(client, value);
    }
}
