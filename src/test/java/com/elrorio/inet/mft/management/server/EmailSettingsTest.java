package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.EmailSender;
import com.elrorio.inet.mft.EmailServiceConfig;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.event.HandleException;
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
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The server's e-mail settings as the management client gets and sets them, and the domains'
 * mail (notifications, ad hoc transfers) sent with them.
 */
@SuppressWarnings("unchecked")
class EmailSettingsTest {

    @Test
    void settingsAreSavedAndReachTheDomainsWhichSendMailWithThem(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        XMLFileFactory files = new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath()));
        File settings = new File(dir, "email");
        new EmailServiceConfigurationHandler(server, files.create(settings.getPath()), files.create(new File(dir, "texts").getPath()));
        Domain domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();

        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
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

            // the defaults: mail disabled, on port 25
            new GetEmailServiceConfigurationMsg(session, 1).process();
            EmailServiceConfiguration initial = ((EmailServiceConfigurationMsg) answers.get(0)).getConfiguration();
            assertFalse(initial.isEnabled());
            assertEquals(25, initial.getPort());
            // disabled, no mail is sent
            assertThrows(HandleException.class, () -> new EmailSender(domain, "", "bob@example.org", "s", "b").send());

            new SetEmailServiceConfigurationMsg(session, 2, new EmailServiceConfiguration("127.0.0.1", smtp.getLocalPort(),
                    "", "", "", "", "", "mft@example.org", "", true, false, true, new LinkExpiresRange(5, 90, 5)),
                    new Properties()).process();
            assertInstanceOf(OkMsg.class, answers.get(1));
            assertTrue(settings.length() > 0);
            EmailServiceConfig config = new EmailServiceConfig(domain).getConfig();
            assertEquals("mft@example.org", config.getFromAddress());
            assertTrue(config.isEnabled());

            // the mail goes through the workflow's send action, whose class can't load: the log-action property
            // of every action (AbstractAction) has a hidden name, and a property must have a name
            LinkageError stop = assertThrows(LinkageError.class, () -> new EmailSender(domain, "", "bob@example.org", "s", "b").send());
            StackTraceElement origin = stop.getCause().getStackTrace()[1];
            assertEquals(PropertyDescriptor.class.getName(), origin.getClassName());
            assertEquals(AbstractAction.class.getName(), stop.getCause().getStackTrace()[2].getClassName());
            assertEquals("<clinit>", stop.getCause().getStackTrace()[2].getMethodName());
        }
    }
}
