package com.elrorio.inet.mft.subsystems.quota;

import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccountsQuery;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DomainAddedEvent;
import com.elrorio.inet.mft.management.server.FileStoreService;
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
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The quota job: the service the server creates follows the transfers of the accounts that the
 * domain's store (made by the server's file store factory) saves, and refuses the uploads of an
 * account past its upload quota.
 */
class AccountQuotaServiceTest {

    @TempDir
    Path dir;

    @Test
    void anAccountPastItsQuotaCanNoLongerUpload() throws Exception {
        DataFileFactory files = new XMLFileFactory<>(
                new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString()));
        CommonEventContext server = new CommonEventContext();
        new FileStoreService(server, "store", files);
        new AccountQuotaService((DataFile<Map>) files.create("quotas")).start(server);
        Domain domain = new Domain(server, "domain", "");
        new CreateServiceRequest(server, domain, new FileStoreServiceDescriptor("store"), null, true).fire();
        new DomainAddedEvent(server, domain).execute();
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[0], null);
        alice.setUploadsQuota(new Quota(100, 3600000));
        new AccountPersistRequest(domain, alice).execute();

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
