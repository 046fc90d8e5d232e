package com.elrorio.inet.mft.subsystems.authentication.custom;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.authentication.Authentication;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The custom sign-in job: the factory the server creates makes the service from the class its
 * settings name; the service asks that class, then takes the account from the domain's store and
 * makes its file system (whose mapped paths lose their variables: their names are hidden strings).
 */
class CustomAuthenticationServiceFactoryTest {

    /** The customer's check the settings name: one login and password pass. */
    public static class AliceOnly implements Authentication {
        public boolean perform(String login, String password) {
            return login.equals("alice") && password.equals("alice-pw");
        }
    }

    @TempDir
    Path dir;

    @Test
    void theNamedClassDecidesAndTheStoredAccountSignsIn() throws Exception {
        CommonEventContext server = new CommonEventContext();
        new CustomAuthenticationServiceFactory(server, "custom",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), dir.toString(), false)}, null);
        domain.attach((AccountRequestHandler) (request, context) -> {
            if (request.getName().equals("alice")) {
                request.setAccount(alice);
            }
            return true;
        }, AccountRequest.class);
        domain.attach((GroupRequestHandler) (request, context) -> true, GroupRequest.class);
        new CreateServiceRequest(server, domain,
                new CustomAuthenticationServiceDescriptor(AliceOnly.class.getName(), null), null, true).fire();

        AuthenticationRequest request = domain.post(new AuthenticationRequest("alice", "alice-pw", "127.0.0.1"));
        assertEquals(alice, request.getAccount());
        assertNotNull(request.getAccountOptions());

        assertThrows(Request.RequestException.class,
                () -> domain.post(new AuthenticationRequest("alice", "wrong", "127.0.0.1")));
    }
}
