package com.elrorio.inet.mft.management.server;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.elrorio.inet.AuthenticationHandler2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;

/**
 * A domain's plain FTP service as the factory makes it: the service's context gets the domain's
 * session listeners, the command handler for its sessions, then the handlers of the listing,
 * transfer-type and site commands.
 */
class FtpServiceTest {

    @Test
    void serviceBindsTheCommandHandlersAndStopsAtTheTransferTypesHiddenPropertyName() {
        FtpServiceDescriptor descriptor = new FtpServiceDescriptor();
        descriptor.setType(FtpServiceDescriptor.REGULAR);
        // The transfer-type handler (TYPE, STRU, MODE) makes its text-line transfers when it is
        // created; their line separator is read from a system property whose name is a hidden
        // (empty) string, so their class can't load (first time: ExceptionInInitializerError over an
        // IllegalArgumentException; later: NoClassDefFoundError) and the service can't be made.
        LinkageError stop = assertThrows(LinkageError.class,
                () -> new ListenerServiceFactory.FtpService(new Domain("d1", ""), descriptor, new FtpConfiguration()));
        assertTrue(Arrays.stream(stop.getStackTrace()).anyMatch(e -> e.getClassName().equals(AuthenticationHandler2.class.getName())
                && e.getMethodName().equals("<init>")), String.valueOf(stop));
    }
}
