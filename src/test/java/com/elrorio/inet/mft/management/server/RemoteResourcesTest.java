package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.resources.FindResourceRequest;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.inet.mft.resources.WebDavResourceFactory;
import com.elrorio.inet.mft.subsystems.Configurations;
import com.elrorio.inet.mft.subsystems.ServiceFileFactory;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A domain's remote resources: an FTP server stored as a resource by the management client, found
 * by the domain, and deleted. (Opening it from the pool stops where the FTP client's socket reads a
 * system property by a hidden name, as TransferManagerTest shows.)
 */
class RemoteResourcesTest {

    @Test
    void anFtpResourceIsStoredFoundAndDeleted(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        new FtpResourceFactory(server);
        new WebDavResourceFactory(server);
        new ResourceServiceHandler(server, "resources", new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath())));
        new DomainManager(server, new File(dir, "domains").getPath(), new File(dir, "domains.xml").getPath());
        Domain domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();

        try (ServerSocket ftp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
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

            new ReplaceServiceMessage(session, 1, "d1", null, new ResourceServiceDescriptor(new ResourceDescriptor[0])).process();
            FtpResourceDescriptor resource = new FtpResourceDescriptor("files", "127.0.0.1", ftp.getLocalPort(),
                    FtpResourceDescriptor.REGULAR, "bob", "secret", true, false, 2000L, "", "", null);
            new StoreResourceMsg(session, 2, "d1", resource).process();
            assertInstanceOf(OkMsg.class, answers.get(0));
            assertInstanceOf(OkMsg.class, answers.get(1));

            RemoteResourceDescriptor found = (RemoteResourceDescriptor) new FindResourceRequest(domain, "files").fire().getResourceDescriptor();
            assertEquals(ftp.getLocalPort(), found.getPort());
            new DeleteResourceMsg(session, 3, "d1", "files").process();
            assertNull(new FindResourceRequest(domain, "files").fire().getResourceDescriptor());
        }
    }

    @Test
    void anAnonymousFtpResourceCanBeHashed() {
        FtpResourceDescriptor anonymous = new FtpResourceDescriptor("files", "127.0.0.1", 21,
                FtpResourceDescriptor.REGULAR, null, null, true, false, 0L, "", "", null);
        assertTrue(new HashSet<>(List.of(anonymous)).contains(anonymous.copy()));
    }

    @Test
    void aWebDavResourceWithoutPathDomainOrUserCompares() {
        WebDavResourceDescriptor dav = new WebDavResourceDescriptor("dav", "127.0.0.1", 80, null, null, null, null, false, false, "");
        assertEquals(dav, dav.copy());
    }

    @Test
    void aConfigurationAddedForADomainIsTheOneItGets(@TempDir File dir) throws Exception {
        Configurations configurations = new Configurations("log", new ServiceFileFactory(dir.getPath(), "log", "log.xml",
                new XMLFileFactory<>(new TransactedFileSourceFactory("", ""))));
        Domain domain = new Domain("d1", "");
        LogConfiguration saved = new LogConfiguration(true);
        configurations.add(domain, saved);
        assertSame(saved, configurations.get(domain, new LogConfiguration(false)));
    }
}
