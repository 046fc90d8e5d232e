package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The lost password job: the service the server creates takes the lost-password requests of the
 * domains it is attached to, and stops where it makes the request's challenge: the charset that
 * turns the challenge's seed into bytes is a hidden string.
 */
class ResetLostPasswordServiceTest {

    @TempDir
    Path dir;

    @Test
    void aLostPasswordRequestStopsAtTheChallengesHiddenCharset() throws Exception {
        CommonEventContext server = new CommonEventContext();
        new ResetLostPasswordService(server, new XMLFileFactory<>(
                new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())).create("challenges"));
        Domain domain = new Domain(server, "domain", "");
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[0], null);
        alice.setEmailAddress("alice@127.0.0.1");

        assertThrows(AbstractRequest.RequestException.class, () -> request(domain, alice).fire());

        new AttachEvent(server, domain).execute();
        RuntimeException error = assertThrows(RuntimeException.class, () -> request(domain, alice).fire());
        assertEquals(StringTools.class.getName(), error.getStackTrace()[0].getClassName());
        assertEquals(ResetLostPasswordService.class.getName(), error.getStackTrace()[1].getClassName());
    }

    private static LostPasswordRequest request(Domain domain, Account account) {
        return new LostPasswordRequest(domain, account, "http", "127.0.0.1", 8080, new Date(System.currentTimeMillis() + 3600000));
    }
}
