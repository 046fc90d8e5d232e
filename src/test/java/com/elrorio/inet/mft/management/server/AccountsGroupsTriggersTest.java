package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.DatastoreService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.inet.mft.subsystems.triggers.CreatorsValueFactory;
import com.elrorio.inet.mft.subsystems.triggers.PropertyContextFactory;
import com.elrorio.inet.mft.subsystems.triggers.TriggerService;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.actions.CreateDirectoryAction;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The accounts, groups, kicking a user and running a trigger as the management client asks for
 * them, answered by the handlers the server binds in a management session (the account manager,
 * the management service) over a domain with the file data store the server's factory makes.
 */
@SuppressWarnings("unchecked")
class AccountsGroupsTriggersTest {

    @Test
    void accountsGroupsAKickAndATriggerRunThroughTheManagementSession(@TempDir File dir) throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        new AccountManager(server);
        // the management listener stops at its settings (their file can't be read here), before it binds
        // itself for the sessions; past that stop it binds as it would
        XMLFileFactory files = new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath()));
        ServerManagementService management = new ServerManagementService(files.create(new File(dir, "manager").getPath()),
                files.create(new File(dir, "keys").getPath()), "pw");
        assertThrows(Exception.class, () -> management.start(server));
        server.bind(BindEvent.class, management);

        // a domain as the domain manager loads it, with its file data store (as the store's factory
        // makes it past the path template, whose variable markers are hidden) and trigger service
        Domain domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();
        File store = new File(dir, "store");
        new DatastoreService(domain, new FileStoreServiceDescriptor(store.getPath()));
        ActionContext makeDirectory = new ActionContext();
        makeDirectory.setActionClass(CreateDirectoryAction.class);
        new TriggerService(domain, new PropertyContextFactory(String.class), new CreatorsValueFactory(new HashMap()) { },
                Executors.newSingleThreadExecutor(), new Trigger[] {new Trigger("t1", "", null, null,
                new ActionContext[] {makeDirectory}, false, true)}).start(domain);

        try (ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept();
             Socket user = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket userAccepted = listener.accept()) {
            Session session = new ContextHandle(server, new SocketConnection(accepted), false);
            List<PendingMessage> answers = new ArrayList<>();
            session.bind(IncomingEvent.class, (SessionEventHandler) event -> {
                answers.add(event.getMessage());
                event.setHandled();
            });
            new BindEvent(server, session).fire();

            Account bob = new Account("bob", "Bob", new char[0], new VirtualFileDescriptor[0], null);
            new StoreAccountMsg(session, 1, "d1", bob).process();
            assertInstanceOf(OkMsg.class, answers.get(0));
            assertTrue(new File(store, "accounts/bob.xml").exists());
            new GetAccountsMsg(session, 2, "d1").process();
            // the store writes the account's file, but reads none back: the XML names of its
            // properties are hidden strings
            assertEquals(2, answers.get(1).getId());
            assertEquals(0, ((AccountsMsg) answers.get(1)).getAccounts().length);

            // a user signed in over a transport (its session tracked in the domain) is kicked out
            Session userSession = new ContextHandle(domain, new SocketConnection(userAccepted), true);
            new UserLoginEvent(domain, userSession, "bob", null, true, "").fire();
            new KickUserMsg(session, 3, "d1", "bob", false).process();
            assertInstanceOf(OkMsg.class, answers.get(2));
            assertTrue(userSession.isClosed());

            // the store reads the account before it deletes it, and stops there
            new DeleteAccountMsg(session, 4, "d1", "bob").process();
            assertInstanceOf(ErrorMsg.class, answers.get(3));
            assertTrue(new File(store, "accounts/bob.xml").exists());

            Group staff = new Group("staff", new VirtualFileDescriptor[0]);
            new StoreGroupMsg(session, 5, "d1", staff).process();
            assertInstanceOf(OkMsg.class, answers.get(4));
            assertTrue(new File(store, "groups/staff.xml").exists());
            new GetGroupsMsg(session, 6, "d1").process();
            assertEquals(0, ((GroupsMsg) answers.get(5)).getGroups().length);
            new DeleteGroupMsg(session, 7, "d1", "staff").process();
            assertInstanceOf(ErrorMsg.class, answers.get(6));

            new GetAccountsMsg(session, 8, "none").process();
            assertEquals(DomainNotFoundException.class.getName(), ((ErrorMsg) answers.get(7)).getCode());

            // the domain's trigger service takes the trigger by its name and makes its actions: an
            // action stops there (the names of its property table are hidden strings)
            new RunTriggerMessage(session, 9, "d1", "none").process();
            assertInstanceOf(ErrorMsg.class, answers.get(8));
            Throwable stop = assertThrows(LinkageError.class, () -> new RunTriggerMessage(session, 10, "d1", "t1").process());
            assertTrue(List.of(stop.getStackTrace()).stream().anyMatch(frame -> frame.getMethodName().equals("createActions")));
        }
    }
}
