package com.elrorio.inet.mft.subsystems.authentication.phone;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.subsystems.authentication.account.AccountAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFService;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceFactory;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;

import net.phonefactor.pfsdk.PFAuth;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The phone sign-in job. The factory the server creates stops at once: the service type it
 * passes to its base class is a hidden string. The service it makes, put together the same way
 * over the PhoneFactor stand-in (which answers "not authenticated"), refuses the sign-in that the
 * accounts service would otherwise grant.
 */
class PhoneAuthenticationTest {

    @TempDir
    Path dir;

    @Test
    void theFactoryStopsAtItsHiddenTypeAndTheCallRefusesTheSignIn() throws Exception {
        CommonEventContext server = new CommonEventContext();
        DataFileFactory files = new XMLFileFactory<>(
                new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString()));
        assertThrows(IllegalArgumentException.class, () -> new PFServiceFactory(server, "phone", dir.toString(), files));

        new AccountAuthenticationServiceFactory(server, "accounts", files);
        Domain domain = new Domain(server, "domain", "");
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), dir.toString(), false)}, null);
        alice.setPhone(new Phone("1", "5550100", ""));
        domain.attach((AccountRequestHandler) (request, context) -> {
            request.setAccount(alice);
            return true;
        }, AccountRequest.class);
        domain.attach((GroupRequestHandler) (request, context) -> true, GroupRequest.class);
        new CreateServiceRequest(server, domain, new AccountAuthenticationServiceDescriptor(), null, true).fire();
        assertEquals(alice, domain.post(new AuthenticationRequest("alice", "", "127.0.0.1")).getAccount());

        PFAuth authenticator = new PFAuth();
        authenticator.initialize(dir.toString(), "");
        new PFService(authenticator).start(domain);
        assertThrows(Request.RequestException.class,
                () -> domain.post(new AuthenticationRequest("alice", "", "127.0.0.1")));
    }
}
