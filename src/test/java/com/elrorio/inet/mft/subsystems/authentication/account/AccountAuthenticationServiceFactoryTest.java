package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccessPermissions;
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
 * The accounts sign-in job: the service the server's factory makes checks the login and password
 * against the account the domain's store holds, asks whether the sign-in is allowed, and makes
 * the account's file system. The account's password is empty: hashing any other stops at the
 * charset name of {@code Password}, a hidden string.
 */
class AccountAuthenticationServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void theStoredAccountSignsInWithItsPassword() throws Exception {
        CommonEventContext server = new CommonEventContext();
        new AccountAuthenticationServiceFactory(server, "accounts",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), dir.toString(), false)}, null);
        domain.attach((AccountRequestHandler) (r, c) -> {
            if (r.getName().equals("alice")) {
                r.setAccount(alice);
            }
            return true;
        }, AccountRequest.class);
        domain.attach((GroupRequestHandler) (r, c) -> true, GroupRequest.class);
        new CreateServiceRequest(server, domain, new AccountAuthenticationServiceDescriptor(), null, true).fire();
        AuthenticationRequest request = domain.post(new AuthenticationRequest("alice", "", "127.0.0.1"));
        assertEquals(alice, request.getAccount());
        assertNotNull(request.getAccountOptions());
        assertThrows(Request.RequestException.class, () -> domain.post(new AuthenticationRequest("bob", "", "127.0.0.1")));
        assertThrows(Request.RequestException.class, () -> domain.post(new AuthenticationRequest("alice", "x", "127.0.0.1")));
    }
}
