package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsQuery;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A directory monitor as the management client stores it: while its domain runs, it watches its directory and
 * raises the file events that the triggers listen to, as its settings select.
 */
class DirectoryMonitorsTest {

    @Test
    void aStoredMonitorRaisesTheFileEventsItsSettingsSelect(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        new MonitoringServiceFactory(server, "monitoring",
                new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath())));
        new DomainManager(server, new File(dir, "domains").getPath(), new File(dir, "domains.xml").getPath());
        Domain domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();
        domain.start();
        BlockingQueue<AbstractFileSystemEvent> events = new LinkedBlockingQueue<>();
        domain.bind(FileUploadEvent.class, (FileUploadEvent.Handler) events::add);
        domain.bind(FileDeleteEvent.class, (FileDeleteEvent.Handler) events::add);
        File watched = new File(dir, "in");
        File nested = new File(watched, "sub");
        assertTrue(nested.mkdirs());
        Files.writeString(new File(watched, "old.txt").toPath(), "there before");

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            Session session = new ContextHandle(server, new SocketConnection(accepted), false);
            List<PendingMessage> answers = new CopyOnWriteArrayList<>();
            session.bind(IncomingEvent.class, (SessionEventHandler) event -> {
                answers.add(event.getMessage());
                event.setHandled();
            });
            new BindEvent(server, session).fire();
            // adding and deleting watched, changes not, the subfolder not
            DirectoryMonitor monitor = new DirectoryMonitor("incoming", watched.getPath(), 50, true, false, true, false,
                    new DirectoryQuota(1000), null, "");
            new StoreMonitorMsg(session, 1, "d1", monitor).process();
            assertInstanceOf(OkMsg.class, answers.get(0), String.valueOf(answers));
            assertEquals(1, new DirectoryMonitorsQuery(domain).execute().getMonitors().length);

            Files.writeString(new File(nested, "deep.txt").toPath(), "not watched");
            File report = new File(watched, "report.csv");
            Files.writeString(report.toPath(), "a,b");
            AbstractFileSystemEvent added = events.poll(5, TimeUnit.SECONDS);
            assertInstanceOf(FileUploadEvent.class, added);
            assertEquals("/report.csv", added.getName());
            assertEquals(3, ((FileUploadEvent) added).getBytes());
            assertTrue(added.isSuccess());
            assertEquals(report.getPath(), ((LocalVirtualFile) added.getFile()).getRealPath());

            Files.writeString(report.toPath(), "a,b,c,d");
            Thread.sleep(300);
            assertTrue(events.isEmpty(), String.valueOf(events));
            assertEquals("there before".length() + 7, monitor.getQuota().getCurrentValue());

            assertTrue(report.delete());
            AbstractFileSystemEvent deleted = events.poll(5, TimeUnit.SECONDS);
            assertInstanceOf(FileDeleteEvent.class, deleted);
            assertEquals("/report.csv", deleted.getName());

            // with a latency period, a file is reported once it has kept its state that long
            File late = new File(dir, "late");
            assertTrue(late.mkdir());
            new StoreMonitorMsg(session, 2, "d1", new DirectoryMonitor("settled", late.getPath(), 50, true, true, true, false,
                    null, 600L, "")).process();
            long written = System.currentTimeMillis();
            Files.writeString(new File(late, "big.bin").toPath(), "part");
            AbstractFileSystemEvent settled = events.poll(5, TimeUnit.SECONDS);
            assertEquals("/big.bin", settled.getName());
            assertTrue(System.currentTimeMillis() - written >= 600);

            // a stopped domain watches nothing
            domain.stop();
            Files.writeString(report.toPath(), "again");
            Thread.sleep(300);
            assertTrue(events.isEmpty(), String.valueOf(events));
        }
    }
}
