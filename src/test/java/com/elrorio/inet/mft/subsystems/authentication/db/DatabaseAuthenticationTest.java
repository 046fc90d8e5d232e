package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The database sign-in jobs, against the PostgreSQL of .ci/setup/subsystems.sh (user, database
 * and password "mft" on 127.0.0.1:55432; skipped where it doesn't answer). Each service is made by
 * the factory the server creates and takes the account from the domain's store, which here holds
 * every login.
 */
class DatabaseAuthenticationTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:55432/mft";

    @TempDir
    Path dir;

    private CommonEventContext server;
    private DataFileFactory files;

    @BeforeEach
    void setUp() {
        try (Connection connection = DriverManager.getConnection(URL, "mft", "mft")) {
            assumeTrue(connection.isValid(5));
        } catch (Exception e) {
            assumeTrue(false, "no PostgreSQL on 127.0.0.1:55432");
        }
        server = new CommonEventContext();
        files = new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString()));
    }

    /** @return a domain whose store holds an account for every login */
    private Domain domain(String name) {
        Domain domain = new Domain(server, name, "");
        domain.attach((AccountRequestHandler) (request, context) -> {
            request.setAccount(new Account(request.getName(), request.getName(), new char[0],
                    new VirtualFileDescriptor[] {new VirtualLocalFileDescriptor("/", new AccessPermissions(),
                            dir.toString(), false)}, null));
            return true;
        }, AccountRequest.class);
        domain.attach((GroupRequestHandler) (request, context) -> true, GroupRequest.class);
        return domain;
    }

    /** Database access: the login and password sign in where the database takes them. */
    @Test
    void theDatabaseAcceptsTheCredentials() throws Exception {
        new DBAccessAuthenticationServiceFactory(server, "dbaccess", files);
        Domain domain = domain("domain");
        new CreateServiceRequest(server, domain, new DBAccessAuthenticationServiceDescriptor(URL, null), null, true).fire();

        assertEquals("mft", domain.post(new AuthenticationRequest("mft", "mft", "127.0.0.1")).getAccount().getLogin());
        assertThrows(Request.RequestException.class,
                () -> domain.post(new AuthenticationRequest("mft", "wrong", "127.0.0.1")));
    }

    /**
     * Database: the service's query runs as the service's database user and a row signs in. The
     * patterns that put the login and password into the query are hidden strings, so the query
     * can't name them: a query that finds a row signs in, one that finds none refuses.
     */
    @Test
    void theQueryDecides() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "mft", "mft");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS users");
            statement.execute("CREATE TABLE users (login VARCHAR(32), enabled BOOLEAN)");
            statement.execute("INSERT INTO users VALUES ('alice', TRUE)");
        }
        new DBAuthenticationServiceFactory(server, "db", files);
        Domain domain = domain("domain");
        new CreateServiceRequest(server, domain, new DBAuthenticationServiceDescriptor(URL, "mft", "mft",
                "SELECT login FROM users WHERE enabled", null, null, null), null, true).fire();
        assertEquals("alice", domain.post(new AuthenticationRequest("alice", "", "127.0.0.1")).getAccount().getLogin());

        Domain other = domain("other");
        new CreateServiceRequest(server, other, new DBAuthenticationServiceDescriptor(URL, "mft", "mft",
                "SELECT login FROM users WHERE NOT enabled", null, null, null), null, true).fire();
        assertThrows(Request.RequestException.class,
                () -> other.post(new AuthenticationRequest("alice", "", "127.0.0.1")));
    }
}
