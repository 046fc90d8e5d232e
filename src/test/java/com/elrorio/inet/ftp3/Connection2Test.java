package com.elrorio.inet.ftp3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.EventVisitor;
import com.elrorio.ImplicitSslRemoteSession;
import com.elrorio.MessageEvent2;
import com.elrorio.NamedEvent;
import com.elrorio.ProcessingException;
import com.elrorio.inet.listing.CommandSentEvent;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.listing.ResponseReceivedEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The FTPS client against a real FTPS server on loopback (Apache FtpServer with a key made here).
 */
class Connection2Test {

    private static FtpServer server;

    private static int implicitPort;

    private static int explicitPort;

    private static File keystore;

    @BeforeAll
    static void startServer() throws Exception {
        keystore = new File(Files.createTempDirectory("ftps").toFile(), "server.jks");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
            "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore", keystore.getPath(),
            "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        FtpServerFactory factory = new FtpServerFactory();
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(File.createTempFile("ftps-users", ".properties"));
        factory.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(Files.createTempDirectory("ftps-home").toString());
        factory.getUserManager().save(user);
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("changeit");
        implicitPort = freePort();
        explicitPort = freePort();
        factory.addListener("default", listener(explicitPort, ssl, false));
        factory.addListener("implicit", listener(implicitPort, ssl, true));
        server = factory.createServer();
        server.start();
    }

    private static org.apache.ftpserver.listener.Listener listener(int port, SslConfigurationFactory ssl,
            boolean implicit) {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(implicit);
        return listener.createListener();
    }

    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static List<Object> record(Connection2 ftps) {
        List<Object> events = new ArrayList<>();
        ftps.addListener((FtpListener) Proxy.newProxyInstance(Connection2Test.class.getClassLoader(),
            new Class<?>[] {FtpListener.class}, (proxy, method, args) -> events.add(args[0])));
        return events;
    }

    /**
     * Implicit TLS through the session the synchronisation and the remote resources use: the
     * handshake goes through, the greeting read over it reaches the session's listeners as a
     * message, the sign-in's command (the user name without its hidden command word and line end)
     * as a status; the server waits for the rest of the line and the session stops.
     */
    @Test
    void implicitTlsSessionTellsItsListenersTheGreetingAndTheSignIn() throws Exception {
        ImplicitSslRemoteSession session = new ImplicitSslRemoteSession("127.0.0.1", "alice", "secret", implicitPort);
        session.setTimeout(2000);
        List<Object> events = new ArrayList<>();
        session.addListener((EventVisitor) Proxy.newProxyInstance(Connection2Test.class.getClassLoader(),
            new Class<?>[] {EventVisitor.class}, (proxy, method, args) -> events.add(args[0])));

        ProcessingException stop = assertThrows(ProcessingException.class, session::connect);

        assertEquals(SocketTimeoutException.class, stop.getCause().getCause().getClass());
        assertTrue(((MessageEvent2) events.get(0)).getValue().startsWith("220 "));
        assertEquals("alice", ((NamedEvent) events.get(1)).getName());
        assertEquals(2, events.size());
        assertFalse(session.isConnected());
    }

    /**
     * Given a client key (as the remote resources give theirs), the session builds its TLS context
     * through SslConfig, whose default key manager algorithm is a hidden string: it stops there,
     * before it connects, so its listeners hear nothing.
     */
    @Test
    void clientKeyStopsAtTheHiddenKeyManagerAlgorithmBeforeConnecting() throws Exception {
        ImplicitSslRemoteSession session = new ImplicitSslRemoteSession("127.0.0.1", "alice", "secret", implicitPort);
        KeyStore key = KeyStore.getInstance("JKS");
        try (java.io.InputStream in = Files.newInputStream(keystore.toPath())) {
            key.load(in, "changeit".toCharArray());
        }
        session.setClientKeyStore(key, "changeit");
        List<Object> events = new ArrayList<>();
        session.addListener((EventVisitor) Proxy.newProxyInstance(Connection2Test.class.getClassLoader(),
            new Class<?>[] {EventVisitor.class}, (proxy, method, args) -> events.add(args[0])));

        ProcessingException stop = assertThrows(ProcessingException.class, session::connect);

        assertEquals(NoSuchAlgorithmException.class, stop.getCause().getCause().getClass());
        assertTrue(events.isEmpty());
        assertFalse(session.isConnected());
    }

    /**
     * Explicit TLS: the plain greeting is read; the request for TLS is a hidden string, so what
     * is sent is empty and the server waits.
     */
    @Test
    void explicitTlsReadsTheGreetingThenSendsTheHiddenTlsRequest() throws Exception {
        Connection2 ftps = new Connection2("127.0.0.1", "alice", "secret", explicitPort);
        ftps.setTimeout(2000);
        List<Object> events = record(ftps);

        ProtocolException stop = assertThrows(ProtocolException.class, ftps::connect);

        assertEquals(SocketTimeoutException.class, stop.getCause().getClass());
        assertTrue(((ResponseReceivedEvent) events.get(0)).getResponse().startsWith("220 "));
        assertEquals("", ((CommandSentEvent) events.get(1)).getCommand());
        assertEquals(2, events.size());
    }

    /**
     * A connection with restricted cipher suites and a session verifier wraps a new socket in TLS (as
     * it wraps its data connections): the session the verifier checks uses the restricted suite.
     */
    @Test
    void verifiedSessionUsesTheRestrictedCipherSuite() throws Exception {
        KeyStore trusted = KeyStore.getInstance("JKS");
        try (java.io.InputStream in = Files.newInputStream(keystore.toPath())) {
            trusted.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        String suite = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
        FtpConnection connection = FtpConnection.createPlain(new Connection2("127.0.0.1", "alice", "secret", explicitPort),
            new ConnectionParameters("127.0.0.1", explicitPort, 2000), context, new String[] {suite}, new Logger(System.out));
        List<String> verified = new ArrayList<>();
        connection.setSessionVerifier(new SessionVerifier() {
            public boolean isTrusted() {
                return true;
            }

            public boolean isVerified() {
                return false;
            }

            public void verify(SSLSession session) {
                verified.add(session.getCipherSuite());
            }
        });

        FtpConnection.wrapSsl(connection, new ConnectionParameters("127.0.0.1", implicitPort, 2000).createSocket(), true).close();

        assertEquals(List.of(suite), verified);
        connection.close();
    }

    /**
     * A text upload replaces the local line separator (read from the system property its hidden
     * table names; the test names its own property and replacement there): a separator right after
     * a broken one is still found, and one begun at the end of the file is kept as data.
     */
    @Test
    void textTransferFindsASeparatorAfterABrokenOneAndKeepsOneBegunAtTheEnd() throws Exception {
        java.lang.reflect.Field field = ReplacingTransfer.class.getDeclaredField("replacements");
        field.setAccessible(true);
        String[] replacements = (String[]) field.get(null);
        String[] hidden = replacements.clone();
        replacements[0] = "\n";
        replacements[1] = "connection2test.separator";
        System.setProperty("connection2test.separator", "\r\n");
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            new ReplacingTransfer(new Connection2()).transfer(new java.io.ByteArrayInputStream("a\r\r\nb\r".getBytes()), out, "a.txt", 0, 6, 0);

            assertEquals("a\r\nb\r", out.toString());
        } finally {
            System.arraycopy(hidden, 0, replacements, 0, hidden.length);
            System.clearProperty("connection2test.separator");
        }
    }

    /**
     * A preliminary and a completion reply that reach the client in one piece: the second is read
     * from what the first read took in.
     */
    @Test
    void secondReplyOfOnePieceIsReadAfterTheFirst() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try (java.net.Socket socket = listener.accept()) {
                    socket.getOutputStream().write("220 ready\r\n".getBytes());
                    socket.getInputStream().read();
                    socket.getOutputStream().write("150 opening\r\n226 done\r\n".getBytes());
                    socket.getInputStream().read();
                } catch (Exception e) {
                    // the client is gone
                }
            });
            peer.start();
            Connection2 ftps = new Connection2("127.0.0.1", "alice", "secret", listener.getLocalPort());
            ftps.setTimeout(2000);
            FtpConnection connection = FtpConnection.createPlain(ftps,
                new ConnectionParameters("127.0.0.1", listener.getLocalPort(), 2000), SSLContext.getDefault(), null, new Logger(System.out));

            assertEquals(150, connection.execute("X").getCode());
            assertEquals(226, connection.readResponse().getCode());
            connection.close();
            peer.join(5000);
        }
    }
}
