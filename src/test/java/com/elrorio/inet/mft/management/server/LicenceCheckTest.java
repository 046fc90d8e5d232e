package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.SearchPermissionRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The licence service as the server starts it without a licence file: the default edition is in
 * force, and the online check goes to the licence server the setting names (here a stand-in on
 * this machine that refuses every licence); the edition's domain limit and web features.
 */
@SuppressWarnings("unchecked")
class LicenceCheckTest {

    @Test
    void withoutALicenceTheDefaultEditionHoldsAndTheOnlineCheckStopsBeforeTheServer(@TempDir File dir) throws Exception {
        AtomicInteger connections = new AtomicInteger();
        try (ServerSocket licenceServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread standIn = new Thread(() -> refuseEveryLicence(licenceServer, connections));
            standIn.setDaemon(true);
            standIn.start();
            String url = "https://127.0.0.1:" + licenceServer.getLocalPort() + "/";
            System.setProperty(LicenseService.SERVER_PROPERTY, url);
            CommonEventContext server = new CommonEventContext("server", null);
            XMLFileFactory files = new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath()));
            LicenseService licence;
            try {
                // the server passes the licence server's address as a hidden string
                licence = new LicenseService(files.create(new File(dir, "licence").getPath()), new LicenseInfo(), "mft", "", "",
                        new HashMap<>(), new DefaultServiceCatalog(), "", files.create(new File(dir, "timestamp").getPath()));
            } finally {
                System.clearProperty(LicenseService.SERVER_PROPERTY);
            }
            assertTrue(licence.toString().contains(url));
            licence.start(server);

            // no licence file: the default edition's limits (5 connections) hold
            new ConnectionLimitRequest(server, 5).execute();
            assertThrows(PermissionException.class, () -> new ConnectionLimitRequest(server, 6).execute());

            // the default licence carries no version (its attributes' names are hidden strings): the
            // check stops there, logs it and lets the server go on; the licence server is not reached
            licence.verifyLicenseOnline();
            Thread.sleep(200);
            assertEquals(0, connections.get());
        }
    }

    @Test
    void theEditionsDomainLimitHoldsAtADomainsCreationAndItsWebFeaturesAreOpen(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        XMLFileFactory files = new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath()));
        // no licence file: the fallback edition holds, here the one of two domains
        new LicenseService(files.create(new File(dir, "licence").getPath()), new LicenseInfo(), "mft", "", "",
                new HashMap<>(), new ServiceCatalog2(), "", files.create(new File(dir, "timestamp").getPath())).start(server);
        new DomainRegistry(server);
        File domains = new File(dir, "domains");
        new DomainManager(server, domains.getPath(), new File(dir, "domains.xml").getPath());
        new AttachEvent(server, new Domain(server, "d1", "")).execute();

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            Session session = new ContextHandle(server, new SocketConnection(accepted), false);
            List<PendingMessage> answers = new ArrayList<>();
            session.bind(IncomingEvent.class, (SessionEventHandler) event -> {
                answers.add(event.getMessage());
                event.setHandled();
            });
            new BindEvent(server, session).fire();

            // the second domain passes the limit (its directory is made, its description's file name is hidden)
            new StoreDomainMsg(session, 1, new DomainDescriptor("d2", "")).process();
            assertTrue(new File(domains, "d2").isDirectory());
            new AttachEvent(server, new Domain(server, "d2", "")).execute();
            // a third is refused before anything of it is made
            new StoreDomainMsg(session, 2, new DomainDescriptor("d3", "")).process();
            assertInstanceOf(ErrorMsg.class, answers.get(1));
            assertFalse(new File(domains, "d3").exists());
            assertNull(new DomainFinder(server, "d3").dispatch().getDomain());
        }

        // e-mailing a file and searching are open in the edition, as choosing the web interface is
        assertFalse(new UiSelectionRequest(server).fire().isDenied());
        assertFalse(new EmailFileAllowedRequest(server).fire().isDenied());
        server.post(new SearchPermissionRequest());
    }

    /** A stand-in for the licence server: its answer (an empty one) is the one that rejects a licence. */
    private static void refuseEveryLicence(ServerSocket licenceServer, AtomicInteger connections) {
        while (true) {
            try (Socket socket = licenceServer.accept()) {
                connections.incrementAndGet();
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                return;
            }
        }
    }
}
