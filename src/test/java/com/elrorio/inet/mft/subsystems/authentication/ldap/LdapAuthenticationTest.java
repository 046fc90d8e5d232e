package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.SignInDomain;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertThrows;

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
}
