package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.util.Arrays;

import net.sf.jpam.Pam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The PAM sign-in job: the factory the server creates makes the service, which stops at once
 * where jpam loads its native library, which no registry serves.
 */
class PamAuthenticationServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void theServiceStopsWhereJpamLoadsItsNativeLibrary() {
        CommonEventContext server = new CommonEventContext();
        new PamAuthenticationServiceFactory(server, "pam",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        ErrorResponse error = assertThrows(ErrorResponse.class, () -> new CreateServiceRequest(server, domain,
                new PamAuthenticationServiceDescriptor(false, null), null, true).fire());
        Throwable cause = error.getCause();
        assertInstanceOf(UnsatisfiedLinkError.class, cause);
        assertTrue(Arrays.stream(cause.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(Pam.class.getName())));
    }

    @Test
    void theDescriptorHasNoTemplateBeforeAnyTemplatesArrived() {
        PamAuthenticationServicePanel panel = new PamAuthenticationServicePanel(new CommonEventContext(), "domain");
        assertNull(((PamAuthenticationServiceDescriptor) panel.getServiceDescriptor()).getAccountTemplate());
    }
}
