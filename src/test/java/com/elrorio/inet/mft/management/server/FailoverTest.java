package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The failover configuration the management client gets and sets: enabled, the server runs its
 * domains while the peer's management listener is down (or always, when forced), and leaves them
 * to the peer while it answers.
 */
class FailoverTest {

    @Test
    void failoverRunsTheDomainsWhileThePeerIsDownAndSavesItsConfiguration(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        Domain domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();
        File file = new File(dir, "failover");
        XMLFileFactory<FailoverServiceConfiguration> files =
                new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath()));
        FailoverService failover = new FailoverService(server, files.create(file.getPath()), dir.getPath(), dir.getPath());
        failover.start(server);

        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            Session session = new ContextHandle(server, new SocketConnection(accepted), false);
            List<PendingMessage> answers = new ArrayList<>();
            session.bind(IncomingEvent.class, (SessionEventHandler) event -> {
                answers.add(event.getMessage());
                event.setHandled();
            });
            new BindEvent(server, session).fire();

            // no configuration saved yet: the default, disabled one
            new GetFailoverServiceConfigurationMsg(session, 1).process();
            FailoverServiceConfiguration initial = ((FailoverServiceConfigurationMsg) answers.get(0)).getConfiguration();
            assertFalse(initial.isEnabled());
            assertEquals(10880, initial.getManagerConfiguration().getPort());

            // a peer that answers keeps the domains stopped, forcing the start runs them
            ManagerConfiguration alive = new ManagerConfiguration("127.0.0.1", peer.getLocalPort(), "", 1000L, false);
            new SetFailoverServiceConfigurationMsg(session, 2, new FailoverServiceConfiguration(alive, null, true, false)).process();
            assertFalse(domain.isActive());
            new SetFailoverServiceConfigurationMsg(session, 3, new FailoverServiceConfiguration(alive, null, true, true)).process();
            assertTrue(domain.isActive());
            new SetFailoverServiceConfigurationMsg(session, 4, new FailoverServiceConfiguration(alive, null, true, false)).process();
            assertFalse(domain.isActive());
            // the peer gone, the runner's next look (every connection timeout) runs them
            peer.close();
            for (int i = 0; i < 50 && !domain.isActive(); i++) {
                Thread.sleep(100);
            }
            assertTrue(domain.isActive());
            for (int i = 1; i < 4; i++) {
                assertInstanceOf(OkMsg.class, answers.get(i));
            }
            assertTrue(file.length() > 0);
        }
        failover.stop();

        // the saved configuration is XML whose element names are hidden strings: it is not read back
        DataFile<FailoverServiceConfiguration> saved = files.create(file.getPath());
        assertThrows(Exception.class, () -> new FailoverService(server, saved, dir.getPath(), dir.getPath()).start(server));
    }
}
