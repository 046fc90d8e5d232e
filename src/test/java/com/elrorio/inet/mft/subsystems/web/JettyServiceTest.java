package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DomainManager;
import com.elrorio.inet.mft.management.server.DomainRegistry;
import com.elrorio.inet.mft.management.server.WebServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.GenerateKeyMessage;
import com.elrorio.inet.mft.subsystems.docviewer.web.GetDocumentViewerMessage;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormDataMessage;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.accounts.LogoutMsg;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordMsg;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The web job. The server stops at the web application's configuration, whose paths are hidden strings; given
 * paths on this machine, Jetty, started by the service the server creates, serves the web application (its
 * web.xml) on the address the management client sets. A WebDAV request reaches the WebDAV controller, which asks
 * for the credentials: the name of the header it reads them from is a hidden string, so it always asks.
 */
class JettyServiceTest {

    @TempDir
    Path dir;

    @Test
    void theManagementClientsSettingsOpenTheWebApplication() throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        File webapp = new File(getClass().getResource("/com/elrorio/inet/mft/transport/web/webapp").toURI());
        // the server passes its hidden strings (the URL path, the module path...): the configuration refuses them
        assertThrows(IllegalArgumentException.class, () -> new WebApplicationConfiguration("", "", "", "", "", ""));
        File stored = dir.resolve("web.properties").toFile();
        JettyService service = new JettyService(new WebConfigurationFile(new FileSource(stored)), new WebApplicationConfiguration(
                "/", webapp.getPath(), dir.resolve("tmp").toString(), "logo", dir.toString(), "login"), dir.resolve("keystore").toFile());
        service.start(server);
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            Session session = management(server, accepted);
            List<PendingMessage> answers = new CopyOnWriteArrayList<>();
            session.bind(IncomingEvent.class, (SessionEventHandler) event -> {
                answers.add(event.getMessage());
                event.setHandled();
            });
            new BindEvent(server, session).fire();
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            WebConfiguration configuration = new WebConfiguration();
            configuration.setHttpEnabled(true);
            configuration.setHttpAddress("127.0.0.1");
            configuration.setHttpPort(port);
            new SetWebConfigurationMsg(session, 1, configuration, new TaggedProperties[0], new byte[0]).process();
            assertInstanceOf(OkMsg.class, answers.get(0), String.valueOf(answers));
            // saved, under hidden keys: it does not read back, so after a restart the web is closed
            assertTrue(stored.length() > 0);
            assertFalse(new WebConfigurationFile(new FileSource(stored)).read().getHttpEnabled());

            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/webdav/file.txt")
                    .openConnection();
            connection.setRequestProperty("Authorization", "Basic YWxpY2U6c2VjcmV0");
            assertEquals(401, connection.getResponseCode());
        } finally {
            service.stop();
        }
    }

    private static Session management(CommonEventContext server, Socket accepted) {
        return new ContextHandle(server, new SocketConnection(accepted), false);
    }

    @Test
    void aWebSessionGetsTheHandlersOfTheCommandsItsPagesOffer() throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        XMLFileFactory files = new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.toString()));
        new DomainManager(server, dir.resolve("domains").toString(), dir.resolve("domains.xml").toString());
        new WebServiceFactory(server, "web", files, files, dir.toString(), "web");
        Domain domain = new Domain(server, "d1", "");
        new AttachEvent(server, domain).execute();
        HttpService web = (HttpService) new CreateServiceRequest(server, domain, new HttpServiceDescriptor(true, true),
                new Configuration[0], true).fire().getService();

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            // as the service starts a session once its user has signed in
            Session session = new ContextHandle(web, new SocketConnection(accepted), false);
            new BindEvent(web, session).fire();
            for (Class<?> command : new Class<?>[] {ListMsg.class, LogoutMsg.class, ManageAccountMsg.class, AddUserMsg.class,
                    AddVirtualPathMsg.class, ChangePasswordMsg.class, GetDocumentViewerMessage.class, GenerateKeyMessage.class,
                    FormDataMessage.class}) {
                assertEquals(1, session.getHandlers(command).size(), command.getSimpleName());
            }
        }
    }
}
