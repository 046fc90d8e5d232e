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
import com.elrorio.inet.mft.subsystems.triggers.CreatorsValueFactory;
import com.elrorio.inet.mft.subsystems.triggers.DynamicAttributeContextFactory;
import com.elrorio.inet.mft.subsystems.triggers.ExpressionContextFactory;
import com.elrorio.inet.mft.subsystems.triggers.PropertyContextFactory;
import com.elrorio.inet.mft.subsystems.triggers.TriggerService;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.FileOffsetEvent;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import com.elrorio.util.workflow.ExpressionContext;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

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

    /** @return the web service the server's factory makes for a new domain */
    private HttpService webService(CommonEventContext server, Domain domain) throws Exception {
        new DomainRegistry(server);
        XMLFileFactory files = new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.toString()));
        new DomainManager(server, dir.resolve("domains").toString(), dir.resolve("domains.xml").toString());
        new WebServiceFactory(server, "web", files, files, dir.toString(), "web");
        new AttachEvent(server, domain).execute();
        return (HttpService) new CreateServiceRequest(server, domain, new HttpServiceDescriptor(true, true),
                new Configuration[0], true).fire().getService();
    }

    @Test
    void aWebSessionGetsTheHandlersOfTheCommandsItsPagesOffer() throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        HttpService web = webService(server, new Domain(server, "d1", ""));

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

    /**
     * A web upload's form fields, which the upload handler puts on the file system's event, reach the
     * domain's triggers as variables of the upload event (the trigger service put together as its factory
     * would, given the names of the methods its attribute context reads, which are hidden strings there).
     */
    @Test
    void anUploadFormsFieldsReachTheTriggersOfTheDomain() throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        Domain domain = new Domain(server, "d1", "");
        HttpService web = webService(server, domain);
        List<Object> seen = new CopyOnWriteArrayList<>();
        UnaryFunction<ExpressionContext, Object> expression = new UnaryFunction<ExpressionContext, Object>() {
            public Object evaluate(ExpressionContext context) {
                seen.add(context.getValue("form.name"));
                return Boolean.FALSE;
            }
        };
        new TriggerService(domain, new ExpressionContextFactory.CompoundFactory(new PropertyContextFactory(String.class),
                new DynamicAttributeContextFactory("getPropertyNames", "getProperty")), new CreatorsValueFactory(new HashMap()) { },
                Executors.newSingleThreadExecutor(), new Trigger[] {new Trigger("t", "", FileUploadEvent.class, expression,
                new ActionContext[0], false, true)}).start(domain);

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            Session session = new ContextHandle(web, new SocketConnection(accepted), false);
            new BindEvent(web, session).fire();
            FileOffsetEvent written = new FileOffsetEvent(session, null, null, 3, true);
            written.setProperty("form.name", "report");
            written.execute();
            assertEquals(List.of("report"), seen);
        }
    }
}
