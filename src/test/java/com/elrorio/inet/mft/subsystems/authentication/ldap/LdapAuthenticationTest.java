package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The LDAP sign-in jobs. Both services, made by the factories the server creates, stop where
 * they build the directory's JNDI settings: the context factory's class, the URL pattern and the
 * property names are hidden strings. So a sign-in is refused before any connection is opened: a
 * listener on loopback where the settings point sees none.
 */
class LdapAuthenticationTest {

    @TempDir
    Path dir;

    @Test
    void theSignInStopsBeforeReachingTheDirectory() throws Exception {
        CommonEventContext server = new CommonEventContext();
        DataFileFactory files = new XMLFileFactory<>(
                new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString()));
        new LDAPAccessAuthenticationServiceFactory(server, "ldapaccess", files);
        new LDAPAuthenticationServiceFactory(server, "ldap", files);
        try (ServerSocket directory = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            directory.setSoTimeout(200);
            int port = directory.getLocalPort();
            Domain access = domain(server, "access");
            new CreateServiceRequest(server, access, new LDAPAccessAuthenticationServiceDescriptor("127.0.0.1", port,
                    "uid=%username%,ou=people,dc=mft,dc=test", null, false, false), null, true).fire();
            Domain search = domain(server, "search");
            new CreateServiceRequest(server, search, new LDAPAuthenticationServiceDescriptor("127.0.0.1", port,
                    "cn=admin,dc=mft,dc=test", "cn=admin,dc=mft,dc=test", "secret", "dc=mft,dc=test",
                    "(uid=%username%)", null, null, false), null, true).fire();

            for (Domain domain : new Domain[] {access, search}) {
                assertThrows(Request.RequestException.class,
                        () -> domain.post(new AuthenticationRequest("alice", "alice-pw", "127.0.0.1")));
            }
            assertThrows(SocketTimeoutException.class, directory::accept);
        }
    }

    private static Domain domain(CommonEventContext server, String name) {
        Domain domain = new Domain(server, name, "");
        domain.attach((AccountRequestHandler) (request, context) -> {
            request.setAccount(new Account(request.getName(), request.getName(), new char[0],
                    new VirtualFileDescriptor[0], null));
            return true;
        }, AccountRequest.class);
        return domain;
    }
}
