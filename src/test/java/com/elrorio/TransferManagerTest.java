package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.util.TimedSocket;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A local directory synchronised with a directory of an FTP server on loopback
 * (Apache FtpServer, started here), as the workflow's synchronisation actions
 * run it. The FTP client's control connection asks for a system property by a
 * hidden name while it opens its socket, so the synchronisation stops at its
 * connection (its first event already carries the paths as the hidden
 * separator patterns of PathUtils rewrite them); the comparison it would then
 * make is shown on file entries.
 */
class TransferManagerTest {

    private static FtpServer server;
    private static int port;

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File home = Files.createTempDirectory("sync-home").toFile();
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(File.createTempFile("sync-users", ".properties"));
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Arrays.asList(new WritePermission()));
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

    @Test
    void uploadSynchronisationStopsAtTheFtpConnection() throws Exception {
        File local = Files.createDirectories(dir.resolve("outbox")).toFile();
        Files.writeString(local.toPath().resolve("a.txt"), "alpha");
        ConnectionSettings settings = new ConnectionSettings("127.0.0.1", "alice", "secret");
        settings.setPort(port);
        settings.setRemoteDirectory("/");
        TransferManager manager = new TransferManager();
        manager.setTransferType(1);
        manager.setMaxRetries(2);
        List<StringPair> started = new ArrayList<>();
        manager.addListener(new TransferListenerAdapter() {
            @Override
            public void error(StringPair pair) {
                started.add(pair);
            }
        });

        SyncException stop = assertThrows(SyncException.class, () -> manager.download(local, settings));

        assertEquals(PathUtils.normalizeSlashes(local.getAbsolutePath()), started.get(0).getKey());
        assertEquals(PathUtils.normalizeSlashes("/"), started.get(0).getValue());
        Throwable cause = stop.getCause();
        assertEquals(ProcessingException.class, cause.getClass());
        assertEquals(ProtocolException.class, cause.getCause().getClass());
        Throwable hidden = cause.getCause().getCause();
        assertEquals(IllegalArgumentException.class, hidden.getClass());
        assertEquals("key can't be empty", hidden.getMessage());
        StackTraceElement caller = Arrays.stream(hidden.getStackTrace())
                .filter(frame -> !frame.getClassName().startsWith("java.")).findFirst().get();
        assertEquals(TimedSocket.class.getName(), caller.getClassName());
        assertEquals(1, local.list().length);
    }

    /** The files to transfer are those of the source missing from the target, compared by size or by date. */
    @Test
    void filesAreComparedBySizeOrByDate() {
        Date monday = new Date(1_000_000L);
        Date tuesday = new Date(2_000_000L);
        Vector source = new Vector(List.of(new FileEntry("a.txt", "", 5, monday, null, false),
                new FileEntry("b.txt", "", 7, tuesday, null, false)));
        Vector target = new Vector(List.of(new FileEntry("a.txt", "", 5, tuesday, null, false),
                new FileEntry("b.txt", "", 8, tuesday, null, false)));

        Vector bySize = PathUtils.filterOut(target, source, 1);
        Vector byDate = PathUtils.filterOut(target, source, 0);

        assertEquals(1, bySize.size());
        assertEquals(source.get(1), bySize.get(0));
        assertEquals(1, byDate.size());
        assertEquals(source.get(0), byDate.get(0));
    }
}
