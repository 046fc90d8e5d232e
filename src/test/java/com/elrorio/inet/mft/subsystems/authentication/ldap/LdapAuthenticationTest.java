package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.mft.subsystems.authentication.SignInDomain;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.spi.InitialContextFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The LDAP sign-in jobs. Both services, made by the factories the server creates in a domain with
 * its store, take the sign-in and refuse it themselves where they build the directory's JNDI
 * settings (the context factory's class, the URL pattern and the property names are hidden
 * strings), before any connection is opened: a listener on loopback where the settings point sees
 * none, and the store is not asked.
 */
class LdapAuthenticationTest {

    @TempDir
    Path dir;

    @Test
    void theSignInStopsBeforeReachingTheDirectory() throws Exception {
        try (ServerSocket directory = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            directory.setSoTimeout(200);
            int port = directory.getLocalPort();
            SignInDomain access = new SignInDomain(dir.resolve("access"), "alice");
            new LDAPAccessAuthenticationServiceFactory(access.server, "ldapaccess", access.files);
            access.add(new LDAPAccessAuthenticationServiceDescriptor("127.0.0.1", port,
                    "uid=%username%,ou=people,dc=mft,dc=test", null, false, false));
            SignInDomain search = new SignInDomain(dir.resolve("search"), "alice");
            new LDAPAuthenticationServiceFactory(search.server, "ldap", search.files);
            search.add(new LDAPAuthenticationServiceDescriptor("127.0.0.1", port, "cn=admin,dc=mft,dc=test",
                    "cn=admin,dc=mft,dc=test", "secret", "dc=mft,dc=test", "(uid=%username%)", null, null, false));

            access.assertRefused("alice", "alice-pw");
            search.assertRefused("alice", "alice-pw");
            assertThrows(SocketTimeoutException.class, directory::accept);
        }
    }

    /**
     * A simple bind with an empty password is an unauthenticated (anonymous) bind, which many
     * directories accept whatever the user's password: the search service refuses the empty
     * password before it binds. The directory's context factory is named by the standard system
     * property (the service's own setting for it is a hidden name); it counts the binds asked for.
     */
    @Test
    void anEmptyPasswordIsRefusedBeforeTheBind() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Directory.class.getName());
        try {
            LDAPAuthenticationService service = new LDAPAuthenticationService(new SignInDomain(dir, "alice").domain,
                    "127.0.0.1", 389, false, "uid=%username%,ou=people,dc=mft,dc=test", null, "secret",
                    "dc=mft,dc=test", "(uid=%username%)", null, null);
            assertThrows(InvalidCredentialsException.class,
                    () -> service.authenticate(new Credentials("alice", "", "127.0.0.1", "domain")));
            assertEquals(0, Directory.binds);
        } finally {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }

    /**
     * The search after the binds fills the user's password into the filter, not the search user's
     * ("secret"); the placeholders are hidden strings, so the password goes wherever they match.
     */
    @Test
    void theSearchFilterTakesTheUsersPassword() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, SearchedDirectory.class.getName());
        try {
            new LDAPAuthenticationService(new SignInDomain(dir, "alice").domain, "127.0.0.1", 389, false,
                    "uid=%username%,ou=people,dc=mft,dc=test", null, "secret", "dc=mft,dc=test",
                    "(&(uid=%username%)(userPassword=%password%))", null, null)
                    .authenticate(new Credentials("alice", "alice-pw", "127.0.0.1", "domain"));
            assertTrue(SearchedDirectory.filter.contains("alice-pw"));
        } finally {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }

    /** A directory that finds an entry for every search and keeps the last search's filter. */
    public static class SearchedDirectory implements InitialContextFactory {
        static String filter;

        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context) Proxy.newProxyInstance(DirContext.class.getClassLoader(),
                    new Class<?>[] {DirContext.class, NamingEnumeration.class}, (proxy, method, args) -> {
                        if (method.getName().equals("search")) filter = (String) args[1];
                        return method.getName().equals("search") ? proxy : method.getName().equals("hasMore") ? Boolean.TRUE : null;
                    });
        }
    }

    public static class Directory implements InitialContextFactory {
        static int binds;

        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
            binds++;
            throw new NamingException();
        }
    }
}
