package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ConnectionAcceptorTask;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;
import org.junit.jupiter.api.Test;

import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * What the domains hear of the server: a transport's connections bind the handlers of the
 * transport's own context and not the management listeners of the application, and the clock
 * ticks in every domain.
 */
class DomainEventsTest {

    @Test
    void aTransportsSessionsKeepOutOfTheManagementListenersWhichBindTheManagementSessions() throws Exception {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        new AccountManager(server);
        Domain domain = new Domain(server, "d1", "first");
        new AttachEvent(server, domain).execute();
        // the contexts the listeners accept in: a transport's (inside its domain, as a listening service
        // makes it) and the management listener's (the application's)
        CommonEventContext transport = new CommonEventContext("d1", domain);

        Session transportSession = accept(transport);
        Session managementSession = accept(server);
        assertNull(transportSession.getAttribute(GetAccountsMsg.class));
        assertTrue(transportSession.getHandlers(GetAccountsMsg.class).isEmpty());
        assertNotNull(managementSession.getAttribute(GetAccountsMsg.class));
        assertFalse(managementSession.getHandlers(GetAccountsMsg.class).isEmpty());
    }

    @Test
    void theMetronomeTicksInTheApplicationAndInEachDomain() {
        CommonEventContext server = new CommonEventContext("server", null);
        new DomainRegistry(server);
        Domain d1 = new Domain(server, "d1", "");
        Domain d2 = new Domain(server, "d2", "");
        new AttachEvent(server, d1).execute();
        new AttachEvent(server, d2).execute();
        AtomicInteger application = new AtomicInteger();
        AtomicInteger domains = new AtomicInteger();
        server.bind(CurrentTimeEvent.class, (CurrentTimeEventHandler) event -> application.incrementAndGet());
        d1.bind(CurrentTimeEvent.class, (CurrentTimeEventHandler) event -> domains.incrementAndGet());
        d2.bind(CurrentTimeEvent.class, (CurrentTimeEventHandler) event -> domains.incrementAndGet());

        new MetronomeTask(server).run();
        assertEquals(1, application.get());
        assertEquals(2, domains.get());
    }

    /** @return the session a connection gets from an acceptor in the context */
    private static Session accept(EventContext context) throws Exception {
        BlockingQueue<Session> sessions = new ArrayBlockingQueue<>(1);
        context.bind(BindEvent.class, (MessageHandler) event -> sessions.add(event.getSession()));
        PassiveSocketConnector connector = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        connector.open();
        ConnectionAcceptorTask task = new ConnectionAcceptorTask(connector, context, new MultiThreadedExecutor(true));
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        try (Socket socket = new Socket("127.0.0.1", connector.getPort())) {
            Session session = sessions.poll(10, TimeUnit.SECONDS);
            assertNotNull(session);
            return session;
        } finally {
            task.cancel();
        }
    }
}
