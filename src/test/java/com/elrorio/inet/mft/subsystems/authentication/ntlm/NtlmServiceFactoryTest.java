package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.subsystems.authentication.SignInDomain;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The NTLM sign-in job, against the Samba server of .ci/setup/subsystems.sh (127.0.0.1:445,
 * workgroup MFT, user alice / alice-pw; skipped where it doesn't answer): the service the
 * server's factory makes lets the credentials the Windows server accepts through to the domain's
 * store.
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
        SignInDomain server = new SignInDomain(dir, "alice");
        new NtlmServiceFactory(server.server, "ntlm", server.files);
        server.add(new NtlmServiceDescriptor("127.0.0.1", "MFT", null));

        server.assertRefused("alice", "wrong");
        server.assertStopsAtTheStoredAccount("alice", "alice-pw");
    }
}
