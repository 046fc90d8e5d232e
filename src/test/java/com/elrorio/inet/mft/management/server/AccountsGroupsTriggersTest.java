package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ConnectionTask2;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.SessionEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.DatastoreService;
import com.elrorio.inet.mft.management.AccountListTask;
import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.inet.mft.management.SetAccountTask;
import com.elrorio.inet.mft.management.client.ConnectRequest;
import com.elrorio.inet.mft.management.client.UploadLimitListener;
import com.elrorio.inet.mft.management.client.api.GroupListRequest;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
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
import com.elrorio.inet.mft.subsystems.management.protocol.exchanges.RunTriggerExchange;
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
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Accounts, groups, kicking a user and running a trigger: the management client's requests over a
 * loopback connection to a management session as the server makes it (the handlers the server binds:
 * the management service, the account manager, the domain registry), each message written and read
 * by the assemblers the two sides register, over a domain with the file data store.
 */
class AccountsGroupsTriggersTest {

    private final CommonEventContext server = new CommonEventContext("server", null);
    /** Why the server's management sessions closed, as the management service logs it. */
    private final List<Throwable> serverStops = new CopyOnWriteArrayList<>();
    private final Handler serverLog = new Handler() {
        public void publish(LogRecord record) {
            if (record.getThrown() != null) serverStops.add(record.getThrown());
        }

        public void flush() { }

        public void close() { }
    };
    private Level rootLevel;
    private Domain domain;
    private File store;

    @BeforeEach
    void startServer(@TempDir File dir) throws Exception {
        new DomainRegistry(server);
        new AccountManager(server);
        // the management listener stops at its settings (their file can't be read here), before it binds
        // itself for the sessions; past that stop it binds as it would
        XMLFileFactory files = new XMLFileFactory<>(new TransactedFileSourceFactory("", dir.getPath()));
        ServerManagementService management = new ServerManagementService(files.create(new File(dir, "manager").getPath()),
                files.create(new File(dir, "keys").getPath()), "pw");
        assertThrows(Exception.class, () -> management.start(server));
        server.bind(BindEvent.class, management);
        domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();
        store = new File(dir, "store");
        new DatastoreService(domain, new FileStoreServiceDescriptor(store.getPath()));
        Logger root = Logger.getLogger("");
        rootLevel = root.getLevel();
        root.setLevel(Level.FINE);
        root.addHandler(serverLog);
    }

    @AfterEach
    void restoreLog() {
        Logger.getLogger("").removeHandler(serverLog);
        Logger.getLogger("").setLevel(rootLevel);
    }

    @Test
    void listingAndDeletingAccountsStopWhereTheClientWritesTheNames() throws Exception {
        // the command-line tools' client library stops at the client's settings file (its cipher key's
        // character set is hidden), so the requests it runs are made here on the client's context
        assertThrows(LinkageError.class, () -> new ManagerSubsystem("manager.cfg"));
        Connection c = new Connection();
        assertClientStops(c, new AccountListTask(c.client, "d1"), GetAccountsMsg.Assembler.class);
        c = new Connection();
        assertClientStops(c, new SendMessageRequest(c.client, new ManagerMsgAssembler[] {new DeleteAccountMsg.Assembler()},
                session -> DeleteAccountMsg.createOutgoing(session, "d1", "bob")), DeleteAccountMsg.Assembler.class);
        // kicking a user and deleting a group send theirs the same way and stop at the same charset
    }

    @Test
    void storingAnAccountReachesTheAccountManagersReaderAndStopsAtTheXmlNames() throws Exception {
        Connection c = new Connection();
        assertServerStops(new SetAccountTask(c.client, "d1", new Account("bob", "Bob", new char[0],
                new VirtualFileDescriptor[0], null)), StoreAccountMsg.Assembler.class);
        assertTrue(c.serverSession.isClosed());
        assertFalse(new File(store, "accounts/bob.xml").exists());
    }

    @Test
    void groupsListAndStoreReachTheAccountManagersReader() throws Exception {
        Connection c = new Connection();
        assertServerStops(new GroupListRequest(c.client, "d1"), GetGroupsMsg.Assembler.class);
        c = new Connection();
        Group staff = new Group("staff", new VirtualFileDescriptor[0]);
        assertServerStops(new SendMessageRequest(c.client, new ManagerMsgAssembler[] {new StoreGroupMsg.Assembler()},
                session -> StoreGroupMsg.createOutgoing(session, "d1", staff)), StoreGroupMsg.Assembler.class);
    }

    @Test
    void runningATriggerStopsWhereTheClientWritesItsNames() throws Exception {
        Connection c = new Connection();
        // what the manager client runs for the trigger request the domain page's dialog posts
        IOException stop = assertThrows(IOException.class, () -> new RunTriggerExchange(c.session, 1, "d1", "t1").run(c.channel));
        assertInstanceOf(UnsupportedEncodingException.class, stop);
        assertTrue(passes(stop, RunTriggerMessage.Assembler.class, "store"));
    }

    /**
     * Past the stops of the messages' bodies: the handlers the server binds in a management session
     * answer each message.
     */
    @Test
    @SuppressWarnings("unchecked")
    void theManagementSessionsHandlersAnswerPastTheBodies() throws Exception {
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
            Session userSession = new ContextHandle(domain, new SocketConnection(userAccepted), true);
            new StoreAccountMsg(session, 1, "d1", new Account("bob", "Bob", new char[0], new VirtualFileDescriptor[0], null)).process();
            assertInstanceOf(OkMsg.class, answers.get(0));
            assertTrue(new File(store, "accounts/bob.xml").exists());
            // the store writes the account's file, but reads none back: the XML names of its properties are hidden
            new GetAccountsMsg(session, 2, "d1").process();
            assertEquals(0, ((AccountsMsg) answers.get(1)).getAccounts().length);
            // a user signed in over a transport (its session tracked in the domain) is kicked out
            new UserLoginEvent(domain, userSession, "bob", null, true, "").fire();
            new KickUserMsg(session, 3, "d1", "bob", false).process();
            assertInstanceOf(OkMsg.class, answers.get(2));
            assertTrue(userSession.isClosed());
            // the store reads the account before it deletes it, and stops there
            new DeleteAccountMsg(session, 4, "d1", "bob").process();
            assertInstanceOf(ErrorMsg.class, answers.get(3));

            new StoreGroupMsg(session, 5, "d1", new Group("staff", new VirtualFileDescriptor[0])).process();
            assertTrue(new File(store, "groups/staff.xml").exists());
            new GetGroupsMsg(session, 6, "d1").process();
            assertEquals(0, ((GroupsMsg) answers.get(5)).getGroups().length);
            new DeleteGroupMsg(session, 7, "d1", "staff").process();
            assertInstanceOf(ErrorMsg.class, answers.get(6));
            new GetAccountsMsg(session, 8, "none").process();
            assertEquals(DomainNotFoundException.class.getName(), ((ErrorMsg) answers.get(7)).getCode());

            // the domain's trigger service takes the trigger by its name and makes its actions: an action
            // stops there (the names of its property table are hidden strings)
            new RunTriggerMessage(session, 9, "d1", "none").process();
            assertInstanceOf(ErrorMsg.class, answers.get(8));
            Throwable stop = assertThrows(LinkageError.class, () -> new RunTriggerMessage(session, 10, "d1", "t1").process());
            assertTrue(passes(stop, TriggerService.class, "createActions"));
        }
    }

    /** The client's task registers the message's assembler and stops where it writes the body's texts: their character set is hidden. */
    private static void assertClientStops(Connection c, ManagerRequest request, Class<?> assembler) {
        request.run();
        assertNotNull(request.getError());
        assertInstanceOf(UnsupportedEncodingException.class, c.clientStops.get(0));
        assertTrue(passes(c.clientStops.get(0), assembler, "store"));
    }

    /**
     * The client writes the message; the server's session reads it with the assembler the account
     * manager registered, and stops at the XML body (its element names are hidden): it closes the session.
     */
    private void assertServerStops(ManagerRequest request, Class<?> assembler) {
        request.run();
        assertNotNull(request.getError());
        assertTrue(serverStops.stream().anyMatch(stop -> passes(stop, assembler, "restore") && passes(stop, XMLDataReader.class, "read")));
    }

    private static boolean passes(Throwable thrown, Class<?> type, String method) {
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().equals(type.getName()) && frame.getMethodName().equals(method)) return true;
            }
        }
        return false;
    }

    /**
     * A loopback connection: the server's side is the session its management listener makes, bound by
     * the server's handlers and run by the session's own task past the sign-in (its SSL wrap and password
     * are hidden strings). The client's side is the session as the manager client binds it (whose making
     * stops at its settings file and SSL context): its messages go through the message channel, with the
     * OK, error and trigger assemblers; each request registers its own.
     */
    private final class Connection {
        final CommonEventContext client = new CommonEventContext("client", null);
        final MessageChannel channel = new MessageChannel();
        final List<Throwable> clientStops = new CopyOnWriteArrayList<>();
        final Session session;
        final Session serverSession;

        Connection() throws IOException {
            try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                Socket socket = new Socket(listener.getInetAddress(), listener.getLocalPort());
                serverSession = new ContextHandle(server, new SocketConnection(listener.accept()), true);
                session = new ContextHandle(client, new SocketConnection(socket), true);
            }
            new BindEvent(server, serverSession).fire();
            new Thread(new ConnectionTask2(serverSession) {
                @Override
                protected void onStart() { }
            }).start();
            ManagerServiceBase.registerAssemblers(session, new ManagerMsgAssembler[] {new OkMsgAssembler(),
                    new ErrorMsgAssembler(), new RunTriggerMessage.Assembler()});
            AtomicLong ids = new AtomicLong();
            client.bind(ConnectRequest.class, (UploadLimitListener) request -> request.setSession(session));
            session.bind(GetIdRequest.class, (GetIdRequest.Handler) request -> request.setId(ids.incrementAndGet()));
            session.bind(IncomingEvent.class, (SessionEventHandler) event -> {
                try {
                    channel.writeMessage((ManagerMsg) event.getMessage());
                    event.setHandled();
                } catch (IOException e) {
                    clientStops.add(e);
                    session.close();
                }
            });
            session.bind(InboundMessageEvent.class, (SessionEventListener) event -> {
                try {
                    event.setMessage(channel.readMessage(session));
                } catch (IOException e) {
                    session.close();
                }
            });
        }
    }
}
