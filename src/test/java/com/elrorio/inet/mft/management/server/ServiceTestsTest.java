package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The service tests the management client asks for (a data store or an audit log on a database,
 * before it is set), answered by the server's test handler with the factories the server registers:
 * the JDBC account store and the database audit log, on PostgreSQL.
 */
class ServiceTestsTest {

    private static final String URL = System.getProperty("mft.test.pg.url", "jdbc:postgresql://127.0.0.1:55433/mftserver");
    private static final String USER = System.getProperty("mft.test.pg.user", "mft");
    private static final String PASSWORD = System.getProperty("mft.test.pg.password", "mft");
    /** What the driver says where a statement is empty: the queries' table and column names are hidden strings. */
    private static final String EMPTY_QUERY = "No results were returned by the query";

    @Test
    void datastoreAndLogServiceTestsStopAtTheirHiddenStrings(@TempDir File dir) throws Exception {
        assumeTrue(databaseReachable(), "no PostgreSQL at " + URL + " (.ci/setup/server.sh starts one)");
        CommonEventContext server = new CommonEventContext("server", null);
        XMLFileFactory<Object> files = new XMLFileFactory<>(new TransactedFileSourceFactory(dir.getPath(), dir.getPath()));
        new TestMessageHandler(server);
        new DBStoreServiceManager(server, "dbstore", files);
        new EventLogServiceFactory(server, "eventlog", files);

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

            new TestDatastoreServiceMsg(session, 1, new DBStoreServiceDescriptor(URL, USER, PASSWORD, 1, 60000)).process();
            new TestLogServiceMsg(session, 2, new DBLogServiceDescriptor(URL, USER, PASSWORD, 1, 60000)).process();
            new TestDatastoreServiceMsg(session, 3, new DBStoreServiceDescriptor(
                    "jdbc:postgresql://127.0.0.1:1/none", USER, PASSWORD, 1, 60000)).process();

            assertEquals(3, answers.size());
            // the store signs in to the database and stops at its (empty) query
            assertErrorContains(answers.get(0), 1, EMPTY_QUERY);
            // the audit log stops before the database: the name of its texts' bundle is hidden
            assertErrorContains(answers.get(1), 2, IllegalArgumentException.class.getName());
            assertErrorContains(answers.get(2), 3, "refused");
        }
    }

    private static void assertErrorContains(PendingMessage answer, long id, String text) {
        assertEquals(id, answer.getId());
        assertTrue(answer instanceof ErrorMsg, String.valueOf(answer));
        assertTrue(((ErrorMsg) answer).getMessage().contains(text), ((ErrorMsg) answer).getMessage());
    }

    private static boolean databaseReachable() {
        try {
            DriverManager.getConnection(URL, USER, PASSWORD).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
