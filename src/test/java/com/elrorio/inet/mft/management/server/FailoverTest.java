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
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The failover configuration the management client gets and sets, and the server-state sync it
 * asks for: the failover runner signs in to the peer's management listener with the server's key
 * store, whose type is a hidden string, so it stops there; failover then turns itself off.
 */
class FailoverTest {

    @Test
    void failoverStopsAtItsKeyStoreAndTurnsItselfOffLeavingTheDomainsAsTheyRun(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        Domain domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();
        domain.start();
        File keys = new File(dir, "keys");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        try (OutputStream out = new FileOutputStream(keys)) {
            keyStore.store(out, "pw".toCharArray());
        }
        File file = new File(dir, "failover");
        XMLFileFactory<FailoverServiceConfiguration> files =
                new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath()));
        FailoverService failover = new FailoverService(server, files.create(file.getPath()), keys.getPath(), "pw");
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

            // enabled, the runner can't read its key store: failover is off again and saved so
            ManagerConfiguration peerListener = new ManagerConfiguration("127.0.0.1", peer.getLocalPort(), "", 1000L, false);
            new SetFailoverServiceConfigurationMsg(session, 2, new FailoverServiceConfiguration(peerListener, null, true, false)).process();
            assertInstanceOf(OkMsg.class, answers.get(1));
            new GetFailoverServiceConfigurationMsg(session, 3).process();
            assertFalse(((FailoverServiceConfigurationMsg) answers.get(2)).getConfiguration().isEnabled());
            assertTrue(domain.isActive());
            assertTrue(file.length() > 0);

            new SyncServerStateMsg(session, 4, peerListener, "", false).process();
            assertInstanceOf(ErrorMsg.class, answers.get(3));
        }
        failover.stop();

        // the saved configuration is XML whose element names are hidden strings: it is not read back
        DataFile<FailoverServiceConfiguration> saved = files.create(file.getPath());
        assertThrows(Exception.class, () -> new FailoverService(server, saved, keys.getPath(), "pw").start(server));
    }
}
