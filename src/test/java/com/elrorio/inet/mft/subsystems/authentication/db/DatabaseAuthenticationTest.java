package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.SignInDomain;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The database sign-in jobs, against the PostgreSQL of .ci/setup/subsystems.sh (user, database
 * and password "mft" on 127.0.0.1:55432; skipped where it doesn't answer). Each service, made by
 * the factory the server creates, lets the credentials the database accepts through to the
 * domain's store.
 */
class DatabaseAuthenticationTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:55432/mft";

    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        try (Connection connection = DriverManager.getConnection(URL, "mft", "mft")) {
            assumeTrue(connection.isValid(5));
        } catch (Exception e) {
            assumeTrue(false, "no PostgreSQL on 127.0.0.1:55432");
        }
    }

    /** Database access: the login and password sign in where the database takes them. */
    @Test
    void theDatabaseAcceptsTheCredentials() throws Exception {
        SignInDomain server = new SignInDomain(dir, "mft");
        new DBAccessAuthenticationServiceFactory(server.server, "dbaccess", server.files);
        server.add(new DBAccessAuthenticationServiceDescriptor(URL, null));

        server.assertRefused("mft", "wrong");
        server.assertStopsAtTheStoredAccount("mft", "mft");
    }

    /**
     * Database: the service's query runs as the service's database user and a row lets the sign-in
     * through. The patterns that put the login and password into the query are hidden strings, so
     * the query can't name them: a query that finds a row lets it through, one that finds none refuses.
     */
    @Test
    void theQueryDecides() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "mft", "mft");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS users");
            statement.execute("CREATE TABLE users (login VARCHAR(32), enabled BOOLEAN)");
            statement.execute("INSERT INTO users VALUES ('alice', TRUE)");
        }
        for (boolean found : new boolean[] {true, false}) {
            SignInDomain server = new SignInDomain(dir.resolve(String.valueOf(found)), "alice");
            new DBAuthenticationServiceFactory(server.server, "db", server.files);
            server.add(new DBAuthenticationServiceDescriptor(URL, "mft", "mft",
                    "SELECT login FROM users WHERE " + (found ? "" : "NOT ") + "enabled", null, null, null));
            if (found) {
                server.assertStopsAtTheStoredAccount("alice", "");
            } else {
                server.assertRefused("alice", "");
            }
        }
    }
}
