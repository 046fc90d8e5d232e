package com.elrorio.inet.listing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The FTP client against a real FTP server on loopback (Apache FtpServer, started here).
 * Every command and reply check of the engine stands on a hidden string: the engine takes the
 * server's greeting for a refusal, so a session stops at its first reply.
 */
class FtpClientTest {

    private static FtpServer server;

    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File home = Files.createTempDirectory("ftp-home").toFile();
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(File.createTempFile("ftp-users", ".properties"));
        FtpServerFactory factory = new FtpServerFactory();
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        factory.getUserManager();
        factory.setUserManager(users.createUserManager());
        factory.getUserManager().save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Connecting goes from the facade through the engine to the control connection, which opens
     * its socket through TimedSocket: that asks for a system property by a hidden name, and stops.
     */
    @Test
    void connectStopsAtTheSocketsHiddenPropertyName() {
        FtpClient ftp = new FtpClient("127.0.0.1", "alice", "secret", port);
        List<Object> events = new ArrayList<>();
        ftp.addListener((FtpListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {FtpListener.class}, (proxy, method, args) -> events.add(args[0])));

        ProtocolException stop = assertThrows(ProtocolException.class, ftp::connect);

        assertEquals(IllegalArgumentException.class, stop.getCause().getClass());
        assertTrue(java.util.Arrays.stream(stop.getCause().getStackTrace())
            .anyMatch(frame -> frame.getClassName().equals("com.elrorio.inet.util.TimedSocket")));
        assertTrue(events.isEmpty());
    }

    /** A Unix listing line is read into its fields by the legacy parser. */
    @Test
    void unixListingLineIsParsed() throws Exception {
        Enumeration entries = new LegacyListingParser().parseEntries(new BufferedReader(new StringReader(
            "-rw-r--r--   1 alice staff      123 Mar 05  2020 a.txt\n")));

        FileEntry2 entry = (FileEntry2) entries.nextElement();
        assertEquals("a.txt", entry.getFilename());
        assertEquals("123", entry.getSize());
        assertEquals("alice", entry.getOwner());
        assertEquals("-rw-r--r--", entry.getPermissions());
        assertEquals("Mar 05", entry.getDate());
        assertFalse(entries.hasMoreElements());
    }

    /** An MLSD entry gives its name; its facts are named by hidden strings. */
    @Test
    void mlsdEntryGivesItsName() {
        FileEntry2 entry = new MlsdEntryParser().parseEntry("type=file;size=123;modify=20200305091500; a.txt");
        assertEquals("a.txt", entry.getFilename());
    }
}
