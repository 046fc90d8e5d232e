package com.elrorio.inet.mft.subsystems.quota;

import com.elrorio.inet.mft.AccountListHandler;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.AccountsQuery;
import com.elrorio.inet.mft.management.server.DomainAddedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The quota job: the service the server creates follows the transfers of each domain's accounts
 * and refuses the uploads of an account past its upload quota.
 */
class AccountQuotaServiceTest {

    @TempDir
    Path dir;

    @Test
    void anAccountPastItsQuotaCanNoLongerUpload() throws Exception {
        DataFile<Map> file = new XMLFileFactory<Map>(
                new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())).create("quotas");
        CommonEventContext server = new CommonEventContext();
        new AccountQuotaService(file).start(server);
        Domain domain = new Domain(server, "domain", "");
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[0], null);
        alice.setUploadsQuota(new Quota(100, 3600000));
        domain.bind(AccountLister.class, (AccountListHandler) lister -> lister.setAccounts(new Account[] {alice}));
        new DomainAddedEvent(server, domain).execute();

        domain.post(new UploadEvent(alice, null));
        new FileUploadEvent(domain, null, alice, null, 60, true).fire();
        domain.post(new UploadEvent(alice, null));
        new FileUploadEvent(domain, null, alice, null, 60, true).fire();
        assertThrows(Request.RequestException.class, () -> domain.post(new UploadEvent(alice, null)));
        domain.post(new DownloadRequest(alice, null));
        new FileDownloadEvent(domain, null, alice, null, 1000, true).fire();
        domain.post(new DownloadRequest(alice, null));

        assertTrue(new AccountsQuery(server, domain).execute().getQuotas().get("alice").isUploadQuotaExceeded());
    }
}
