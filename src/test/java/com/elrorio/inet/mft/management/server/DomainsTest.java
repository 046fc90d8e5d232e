package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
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
 * Domains as the management client asks for them (create, start, stop, delete), answered by the
 * domain manager over the domain registry the server sets up.
 */
class DomainsTest {

    @Test
    void domainCreationStopsAtItsHiddenDescriptionFileAndLeavesNoDomain(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        File domains = new File(dir, "domains");
        new DomainManager(server, domains.getPath(), new File(dir, "domains.xml").getPath());
        assertTrue(domains.isDirectory());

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

            new StoreDomainMsg(session, 1, new DomainDescriptor("d1", "first")).process();
            // the domain's directory is made, then its description (file name and encoding are hidden strings) can't be written
            assertTrue(new File(domains, "d1").isDirectory());
            assertInstanceOf(ErrorMsg.class, answers.get(0));
            assertNull(new DomainFinder(server, "d1").dispatch().getDomain());
            // a domain name may not leave the domains' directory
            new StoreDomainMsg(session, 2, new DomainDescriptor("../d2", "second")).process();
            assertInstanceOf(ErrorMsg.class, answers.get(1));
            assertFalse(new File(dir, "d2").exists());

            new StartDomainMsg(session, 3, "d1").process();
            new StopDomainMsg(session, 4, "d1").process();
            new DeleteDomainMsg(session, 5, "d1").process();
            assertEquals(DomainNotFoundException.class.getName(), ((ErrorMsg) answers.get(2)).getCode());
            assertEquals(DomainNotFoundException.class.getName(), ((ErrorMsg) answers.get(3)).getCode());
            // deleting a domain that is not there succeeds
            assertInstanceOf(OkMsg.class, answers.get(4));
            assertEquals(5, answers.get(4).getId());
        }
    }

    @Test
    void aLoadedDomainStartsStopsTakesServicesFromDescriptorsAndIsDeleted(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        new IpAuthorizationService(server, "access", new XMLFileFactory<>(
                new TransactedFileSourceFactory("", dir.getPath())));
        File domains = new File(dir, "domains");
        new DomainManager(server, domains.getPath(), new File(dir, "domains.xml").getPath());
        // as the manager loads a domain found in its directory
        Domain domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();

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

            new StartDomainMsg(session, 1, "d1").process();
            assertTrue(domain.isActive());
            new StopDomainMsg(session, 2, "d1").process();
            assertFalse(domain.isActive());
            assertInstanceOf(OkMsg.class, answers.get(0));
            assertInstanceOf(OkMsg.class, answers.get(1));

            // the service is made from its descriptor and its store opened in the domain's directory;
            // the descriptor's file name is a hidden string (the store's own directory), so nothing is saved
            new SetRestrictionServicesMsg(session, 3, "d1", new ServiceDescriptor[] {
                    new IPAuthorizationServiceDescriptor(3, 60000L, 1000L)}).process();
            assertEquals(3, answers.get(2).getId());
            File store = new File(domains, "d1/access");
            assertTrue(store.isDirectory());
            assertEquals(0, store.list().length);

            new DeleteDomainMsg(session, 4, "d1").process();
            assertInstanceOf(OkMsg.class, answers.get(3));
            assertFalse(new File(domains, "d1").exists());
            assertNull(new DomainFinder(server, "d1").dispatch().getDomain());
        }
    }
}
