package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AuthenticationHandler2;
import com.elrorio.inet.ConnectionAcceptorTask;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.DirectoryEventHandler;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.ftp4.FtpCommandHandler;
import com.elrorio.inet.ftp4.SecureSessionHandler;
import com.elrorio.inet.ftp4.SessionConfig;
import com.elrorio.inet.ftp4.TlsUpgradeHandler;
import com.elrorio.inet.ftp4.UserCommandHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.account.AccountAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.keys.KeystoreService;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.keystore.TestKeys;
import com.elrorio.util.keystore.files.CertificateMapFile;
import com.elrorio.util.keystore.files.KeyPairMapFile;
import com.elrorio.util.keystore.files.PublicKeyMapFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import com.elrorio.util.task.MultiThreadedExecutor;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.FTPSSocketFactory;
import org.apache.commons.net.util.TrustManagerUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Locale;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A domain's FTP service as the server's factory makes it, reached by a real FTP client on
 * loopback. The factory can't make it whole (the first test): the transfer-type handler's text-line
 * transfer reads its line separator from a system property whose name is a hidden (empty) string.
 * Past that stop, the other tests bind the handlers the factory binds, in its order, the
 * transfer-type handler's table of transfers holding the stream transfer the binary type names;
 * the other hidden strings a session reads (its attribute names, the commands' keywords and
 * charsets, the password's charset, the TLS names) are supplied by {@link FtpHiddenNames} where the
 * code reads them.
 */
class FtpServiceTest {

    private static final byte[] DATA = "0123456789abcdefghij".getBytes(StandardCharsets.US_ASCII);

    @TempDir
    Path temp;

    private ConnectionAcceptorTask acceptor;
    private Thread thread;
    private Account alice;

    static {
        FtpHiddenNames.supply();
    }

    @Test
    void serviceStopsAtTheTransferTypesHiddenPropertyName() {
        FtpServiceDescriptor descriptor = new FtpServiceDescriptor();
        descriptor.setType(FtpServiceDescriptor.REGULAR);
        // The transfer-type handler (TYPE, STRU, MODE) makes its text-line transfers when it is
        // created; their line separator is read from a system property whose name is a hidden
        // (empty) string, so their class can't load (first time: ExceptionInInitializerError over an
        // IllegalArgumentException; later: NoClassDefFoundError) and the service can't be made.
        LinkageError stop = assertThrows(LinkageError.class,
                () -> new ListenerServiceFactory.FtpService(new Domain("d1", ""), descriptor, new FtpConfiguration()));
        assertTrue(Arrays.stream(stop.getStackTrace()).anyMatch(e -> e.getClassName().equals(AuthenticationHandler2.class.getName())
                && e.getMethodName().equals("<init>")), String.valueOf(stop));
    }

    @AfterEach
    void stop() throws Exception {
        if (acceptor != null) {
            acceptor.cancel();
            thread.join(5000);
        }
    }

    @Test
    void plainClientWorksOnDirectoriesAndFilesInPassiveAndActiveMode() throws Exception {
        Path home = Files.createDirectory(temp.resolve("home"));
        int port = start(new FtpCommandHandler(config()));
        FTPClient client = new FTPClient();
        client.setDefaultTimeout(10000);
        client.connect("127.0.0.1", port);
        assertEquals(220, client.getReplyCode());
        assertEquals(530, client.mkd("early"));
        assertTrue(client.login("alice", "secret"), client.getReplyString());
        assertTrue(client.setFileType(FTP.BINARY_FILE_TYPE), client.getReplyString());
        client.setUseEPSVwithIPv4(true);
        client.enterLocalPassiveMode();

        assertTrue(client.makeDirectory("docs"), client.getReplyString());
        assertTrue(client.changeWorkingDirectory("docs"), client.getReplyString());
        assertEquals("/docs", client.printWorkingDirectory());
        assertFalse(client.changeWorkingDirectory("missing"));

        // upload, download, and both resumed from an offset (REST)
        assertTrue(client.storeFile("a.txt", new ByteArrayInputStream(DATA)), client.getReplyString());
        assertArrayEquals(DATA, Files.readAllBytes(home.resolve("docs/a.txt")));
        assertArrayEquals(DATA, retrieve(client, "a.txt"));
        client.setRestartOffset(15);
        assertArrayEquals(Arrays.copyOfRange(DATA, 15, DATA.length), retrieve(client, "a.txt"));
        client.setRestartOffset(10);
        assertTrue(client.storeFile("a.txt", new ByteArrayInputStream("ABCDEFGHIJ".getBytes(StandardCharsets.US_ASCII))));
        assertEquals("0123456789ABCDEFGHIJ", Files.readString(home.resolve("docs/a.txt")));
        assertArrayEquals(new String[] {"a.txt"}, client.listNames());

        // active mode: the server connects to the address the client names (EPRT)
        try (ServerSocket data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            assertEquals(200, client.eprt(InetAddress.getByName("127.0.0.1"), data.getLocalPort()));
            assertEquals(150, client.retr("a.txt"));
            try (Socket socket = data.accept(); InputStream in = socket.getInputStream()) {
                assertEquals("0123456789ABCDEFGHIJ", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
            }
            assertEquals(226, client.getReply());
        }
        // a data connection to another host than the client's is refused (bounce check)
        try (ServerSocket other = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"))) {
            assertEquals(200, client.eprt(InetAddress.getByName("127.0.0.2"), other.getLocalPort()));
            assertEquals(150, client.retr("a.txt"));
            assertEquals(425, client.getReply());
        }
        // PORT's h1,h2,h3,h4,p1,p2 are split at a hidden separator: the command is refused
        assertEquals(501, client.port(InetAddress.getByName("127.0.0.1"), 2121));
        // no data connection was set up for this transfer
        assertEquals(425, client.retr("a.txt"));
        // APPE: the upload goes on at the file's end
        assertTrue(client.appendFile("a.txt", new ByteArrayInputStream(DATA)), client.getReplyString());
        assertEquals("0123456789ABCDEFGHIJ0123456789abcdefghij", Files.readString(home.resolve("docs/a.txt")));

        assertTrue(client.rename("a.txt", "b.txt"), client.getReplyString());
        assertTrue(Files.exists(home.resolve("docs/b.txt")));
        assertEquals(503, client.rnto("c.txt"));
        assertTrue(client.deleteFile("b.txt"), client.getReplyString());
        assertFalse(Files.exists(home.resolve("docs/b.txt")));
        assertFalse(client.deleteFile("b.txt"));
        assertTrue(client.changeToParentDirectory());
        assertEquals("/", client.printWorkingDirectory());
        assertTrue(client.removeDirectory("docs"), client.getReplyString());
        assertFalse(Files.exists(home.resolve("docs")));
        assertTrue(client.logout());
        client.disconnect();
    }

    /**
     * A file moves over the data connection while the command connection reads on: a transfer-type
     * command waits for the running transfer (its reply comes after the transfer's), ABOR cancels it.
     */
    @Test
    void commandsReadDuringATransferWaitForItOrAbortIt() throws Exception {
        Path home = Files.createDirectory(temp.resolve("home"));
        byte[] big = new byte[32 << 20];
        Files.write(home.resolve("big.bin"), big);
        int port = start(new FtpCommandHandler(config()));
        FTPClient client = new FTPClient();
        client.setDefaultTimeout(10000);
        client.connect("127.0.0.1", port);
        assertTrue(client.login("alice", "secret"));
        client.setUseEPSVwithIPv4(true);
        client.enterLocalPassiveMode();
        InputStream data = client.retrieveFileStream("big.bin");
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try (InputStream in = data) {
                Thread.sleep(500);
                in.transferTo(received);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        reader.start();
        // the data connection holds the server's bytes when TYPE comes: its reply waits for the transfer's
        assertEquals(226, client.sendCommand("TYPE", "I"));
        assertEquals(200, client.getReply());
        reader.join(10000);
        assertEquals(big.length, received.size());

        try (InputStream in = client.retrieveFileStream("big.bin")) {
            assertEquals(226, client.abor());
            assertEquals(426, client.getReply());
            assertTrue(in.readAllBytes().length < big.length);
        }
        client.disconnect();
    }

    /** After a finished transfer and a command, a session left idle past the time-out is closed. */
    @Test
    void idleSessionIsClosedAfterAFinishedTransfer() throws Exception {
        Files.write(Files.createDirectory(temp.resolve("home")).resolve("a.txt"), DATA);
        SessionConfig config = config();
        config.setTimeout(1000);
        int port = start(new FtpCommandHandler(config));
        FTPClient client = new FTPClient();
        client.setDefaultTimeout(10000);
        client.connect("127.0.0.1", port);
        assertTrue(client.login("alice", "secret"));
        client.setUseEPSVwithIPv4(true);
        client.enterLocalPassiveMode();
        assertArrayEquals(DATA, retrieve(client, "a.txt"));
        assertEquals(200, client.noop());
        client.setSoTimeout(5000);
        client.setStrictReplyParsing(false);
        assertThrows(org.apache.commons.net.ftp.FTPConnectionClosedException.class, client::getReply);
        assertEquals(421, client.getReplyCode());
    }

    /** SITE PSWD "old" "new": the domain's password service changes the signed-in account's password. */
    @Test
    void siteCommandChangesThePasswordThroughTheDomainsService() throws Exception {
        Files.createDirectory(temp.resolve("home"));
        int port = start(new FtpCommandHandler(config()));
        FTPClient client = new FTPClient();
        client.setDefaultTimeout(10000);
        client.connect("127.0.0.1", port);
        assertTrue(client.login("alice", "secret"));
        // the refusal's text is looked up by a hidden key: the reply has none
        client.setStrictReplyParsing(false);
        assertEquals(452, client.site("PSWD \"wrong\" \"changed\""));
        assertEquals(200, client.site("PSWD \"secret\" \"changed\""));
        client.logout();
        client.disconnect();
        client.connect("127.0.0.1", port);
        assertFalse(client.login("alice", "secret"));
        assertTrue(client.login("alice", "changed"));
        client.disconnect();
    }

    /**
     * Explicit FTPS: a plain greeting, AUTH TLS, then the session goes on over TLS. The data
     * connection stays in the clear: PROT's level names are hidden strings, so PROT P is refused.
     */
    @Test
    void explicitTlsUpgradesTheCommandConnection() throws Exception {
        Path home = Files.createDirectory(temp.resolve("home"));
        int port = start(new TlsUpgradeHandler(secureConfig()));
        FTPSClient client = new FTPSClient("TLS", false);
        client.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
        client.setDefaultTimeout(10000);
        client.connect("127.0.0.1", port);
        assertTrue(client.login("alice", "secret"), client.getReplyString());
        client.execPBSZ(0);
        assertEquals(536, client.sendCommand("PROT", "P"));
        storeAndRetrievePassive(client, home);
        // active mode (EPRT) over the protected command connection
        try (ServerSocket data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            assertEquals(200, client.eprt(InetAddress.getByName("127.0.0.1"), data.getLocalPort()));
            assertEquals(150, client.retr("s.txt"));
            try (Socket socket = data.accept(); InputStream in = socket.getInputStream()) {
                assertArrayEquals(DATA, in.readAllBytes());
            }
            assertEquals(226, client.getReply());
        }
        client.logout();
        client.disconnect();
    }

    /**
     * CCC: after its reply over TLS the command connection goes on in the clear (neither side
     * closes its TLS layer, as the configuration's default asks).
     */
    @Test
    void clearCommandChannelKeepsTheCommandConnection() throws Exception {
        Files.createDirectory(temp.resolve("home"));
        int port = start(new TlsUpgradeHandler(secureConfig()));
        try (Socket plain = new Socket("127.0.0.1", port)) {
            plain.setSoTimeout(10000);
            assertEquals(220, command(plain, null));
            assertEquals(234, command(plain, "AUTH TLS"));
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {TrustManagerUtils.getAcceptAllTrustManager()}, null);
            Socket tls = context.getSocketFactory().createSocket(plain, "127.0.0.1", port, false);
            assertEquals(331, command(tls, "USER alice"));
            assertEquals(230, command(tls, "PASS secret"));
            assertEquals(200, command(tls, "CCC"));
            assertEquals(257, command(plain, "PWD"));
        }
    }

    /** Sends a command line (if any) and reads the reply's lines up to its last: its code. */
    private static int command(Socket socket, String line) throws Exception {
        if (line != null) socket.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        StringBuilder reply = new StringBuilder();
        for (int b; (b = socket.getInputStream().read()) != '\n' || reply.length() > 3 && reply.charAt(3) == '-'; ) {
            if (b < 0) throw new java.io.EOFException(reply.toString());
            reply.append((char) b);
            if (b == '\n') reply.setLength(0);
        }
        return Integer.parseInt(reply.substring(0, 3));
    }

    /** Implicit FTPS: TLS from the first byte, on the command connection and on the data connections. */
    @Test
    void implicitTlsProtectsTheCommandAndDataConnections() throws Exception {
        Path home = Files.createDirectory(temp.resolve("home"));
        SessionConfig config = secureConfig();
        config.setImplicitSsl(true);
        int port = start(new SecureSessionHandler(config));
        FTPSClient client = new FTPSClient("TLS", true);
        client.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
        client.setDefaultTimeout(10000);
        client.setDataTimeout(java.time.Duration.ofSeconds(10));
        client.connect("127.0.0.1", port);
        assertTrue(client.login("alice", "secret"), client.getReplyString());
        // the data connections are protected without PROT P (whose level names are hidden): the client opens them over TLS
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {TrustManagerUtils.getAcceptAllTrustManager()}, null);
        client.setSocketFactory(new FTPSSocketFactory(context));
        storeAndRetrievePassive(client, home);
        client.logout();
        client.disconnect();
    }

    /** A secured account is refused over a plain connection, and the session stays signed out. */
    @Test
    void securedAccountIsRefusedOverAPlainConnection() throws Exception {
        Files.createDirectory(temp.resolve("home"));
        int port = start(new FtpCommandHandler(config()));
        alice.setSecured(true);
        FTPClient client = new FTPClient();
        client.setDefaultTimeout(10000);
        client.connect("127.0.0.1", port);
        assertFalse(client.login("alice", "secret"));
        assertEquals(530, client.mkd("docs"));
        client.disconnect();
    }

    /** Forced FTPS: a user name is refused until the command connection is protected. */
    @Test
    void forcedTlsRefusesTheUserBeforeAuth() throws Exception {
        Files.createDirectory(temp.resolve("home"));
        int port = start(new UserCommandHandler(secureConfig()));
        FTPClient plain = new FTPClient();
        plain.setDefaultTimeout(10000);
        plain.connect("127.0.0.1", port);
        assertEquals(530, plain.user("alice"));
        plain.disconnect();
        FTPSClient client = new FTPSClient("TLS", false);
        client.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
        client.setDefaultTimeout(10000);
        client.connect("127.0.0.1", port);
        assertTrue(client.login("alice", "secret"), client.getReplyString());
        client.disconnect();
    }

    private static byte[] retrieve(FTPClient client, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile(name, out), client.getReplyString());
        return out.toByteArray();
    }

    private static SessionConfig config() {
        SessionConfig config = new SessionConfig();
        config.setLocales(new Locale[] {Locale.ENGLISH});
        config.setTimeout(10000);
        config.setStrictDataHost(true);
        config.setStrictPassiveHost(true);
        return config;
    }

    /** A binary upload over a passive (EPSV) data connection lands in alice's home and reads back. */
    private static void storeAndRetrievePassive(FTPSClient client, Path home) throws Exception {
        assertTrue(client.setFileType(FTP.BINARY_FILE_TYPE));
        client.setUseEPSVwithIPv4(true);
        client.enterLocalPassiveMode();
        assertTrue(client.storeFile("s.txt", new ByteArrayInputStream(DATA)), client.getReplyString());
        assertArrayEquals(DATA, Files.readAllBytes(home.resolve("s.txt")));
        assertArrayEquals(DATA, retrieve(client, "s.txt"));
    }

    private static SessionConfig secureConfig() throws Exception {
        SessionConfig config = config();
        config.setPrivateKey(TestKeys.KEY_PAIR.getPrivate());
        config.setCertificates(new Certificate[] {TestKeys.CERTIFICATE});
        config.setCipherSuites(SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites());
        return config;
    }

    /**
     * The server's context with its key store service, a domain with the accounts sign-in service
     * and alice's account (password "secret", her home directory with every permission), and the
     * domain's FTP service listening on an ephemeral port, its handlers bound as the factory binds them.
     * The domain's account stores can't answer here: the file store reads no account back (the XML
     * names are hidden strings), the JDBC store's queries are hidden; the test answers for them.
     *
     * @return the port
     */
    private int start(FtpCommandHandler commandHandler) throws Exception {
        CommonEventContext server = new CommonEventContext();
        new KeystoreService(new CertificateMapFile(new FileSource(temp.resolve("certificates").toString())),
                new PublicKeyMapFile(new FileSource(temp.resolve("keys").toString())),
                new KeyPairMapFile(new FileSource(temp.resolve("pairs").toString())),
                new com.elrorio.pgp.PGPKeystoreFile(new FileSource(temp.resolve("pgp").toString())))
                .start(server);
        new AccountAuthenticationServiceFactory(server, "accounts", new XMLFileFactory<>(
                new TransactedFileSourceFactory(temp.toString(), temp.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        alice = new Account("alice", "Alice", "secret".toCharArray(), new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("/", new AccessPermissions(true, true, true, true, true, true, true, true,
                        true, true), temp.resolve("home").toString(), false)}, null);
        domain.attach((AccountRequestHandler) (r, c) -> {
            if (r.getName().equals("alice")) r.setAccount(alice);
            return true;
        }, AccountRequest.class);
        domain.attach((GroupRequestHandler) (r, c) -> true, GroupRequest.class);
        domain.bind(AccountPersistRequest.class, (DirectoryEventHandler) AccountPersistRequest::setHandled);
        new CreateServiceRequest(server, domain, new AccountAuthenticationServiceDescriptor(), null, true).fire();
        domain.start();

        // the service's context as the listening service makes it, the handlers bound by the factory
        CommonEventContext service = new CommonEventContext(domain.getName(), domain);
        ListenerServiceFactory.FtpService.bindHandlers(service, domain, commandHandler, new AuthenticationHandler2() {
            @Override
            protected void registerHandlers() {
                // the table of transfers by type, structure and mode: the default and TYPE I take the stream transfer
                handlers.put("", new StreamTransfer());
                handlers.put("I", new StreamTransfer());
            }
        });

        PassiveSocketConnector connector = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        connector.open();
        acceptor = new ConnectionAcceptorTask(connector, service, new MultiThreadedExecutor(true));
        thread = new Thread(acceptor);
        thread.setDaemon(true);
        thread.start();
        return connector.getPort();
    }
}
