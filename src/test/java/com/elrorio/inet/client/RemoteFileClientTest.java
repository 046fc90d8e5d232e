package com.elrorio.inet.client;

import com.elrorio.inet.security.SshParameters;
import com.elrorio.util.LicenseChecker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The SFTP client checks the licence when it is made, whether it signs in with a password or a
 * key: no key is registered, so it is refused before it reaches the server.
 */
class RemoteFileClientTest {

    @Test
    void sftpClientIsRefusedBeforeItConnects(@TempDir File dir) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(300);
            SshParameters withPassword = new SshParameters("127.0.0.1", server.getLocalPort(), "user", "secret");
            SshParameters withKey = new SshParameters("127.0.0.1", "user", "");
            withKey.setPort(server.getLocalPort());
            withKey.setPrivateKey(new File(dir, "id_rsa"), "passphrase");

            LicenseChecker licence = new LicenseChecker();
            assertFalse(licence.isValid());

            assertEquals(licence.getMessages(),
                assertThrows(RuntimeException.class, () -> new RemoteFileClient(withPassword)).getMessage());
            assertEquals(licence.getMessages(),
                assertThrows(RuntimeException.class, () -> new RemoteFileClient(withKey, dir)).getMessage());
            assertThrows(SocketTimeoutException.class, server::accept);
        }
    }
}
