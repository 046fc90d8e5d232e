package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The NTLM sign-in job, against the Samba server of .ci/setup/subsystems.sh (127.0.0.1:445,
 * workgroup MFT, user alice / alice-pw; skipped where it doesn't answer): the service the
 * server's factory makes signs in the account whose Windows credentials the server accepts.
 */
class NtlmServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void theWindowsServerDecides() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 445), 1000);
        } catch (Exception e) {
            assumeTrue(false, "no SMB server on 127.0.0.1:445");
        }
        CommonEventContext server = new CommonEventContext();
        new NtlmServiceFactory(server, "ntlm",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), dir.toString(), false)}, null);
        domain.attach((AccountRequestHandler) (request, context) -> {
            request.setAccount(alice);
            return true;
        }, AccountRequest.class);
        domain.attach((GroupRequestHandler) (request, context) -> true, GroupRequest.class);
        new CreateServiceRequest(server, domain, new NtlmServiceDescriptor("127.0.0.1", "MFT", null), null, true).fire();

        assertEquals(alice, domain.post(new AuthenticationRequest("alice", "alice-pw", "127.0.0.1")).getAccount());
        assertThrows(Request.RequestException.class,
                () -> domain.post(new AuthenticationRequest("alice", "wrong", "127.0.0.1")));
    }
}
