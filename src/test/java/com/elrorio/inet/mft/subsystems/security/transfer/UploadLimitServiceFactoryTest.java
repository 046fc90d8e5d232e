package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The upload limit job: the service the server's factory makes refuses uploads to the paths its
 * patterns ban.
 */
class UploadLimitServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void uploadsToABannedPathAreRefused() throws Exception {
        CommonEventContext server = new CommonEventContext();
        new UploadLimitServiceFactory(server, "uploadlimit",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        UploadLimitServiceDescriptor descriptor = new UploadLimitServiceDescriptor();
        descriptor.setEnabled(true);
        descriptor.setPatterns(List.of(".*\\.exe"));
        new CreateServiceRequest(server, domain, descriptor, null, true).fire();
        VirtualFile root = new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(),
                dir.toString(), false));

        domain.post(new UploadEvent(null, root.createSuccessor("/notes.txt")));
        assertThrows(Request.RequestException.class,
                () -> domain.post(new UploadEvent(null, root.createSuccessor("/tool.exe"))));
    }
}
