package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.audit.logging.AbstractAuditEventLogger;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.util.Resources;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The syslog job: the factory the server creates answers a domain's request for a syslog service
 * (to a UDP socket on loopback); the service stops as it is made, at the hidden name of the
 * resource bundle of the audit loggers, so no record reaches the socket.
 */
class SyslogServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void theSyslogServiceStopsAtTheHiddenBundleNameOfTheAuditLoggers() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(300);
            CommonEventContext server = new CommonEventContext();
            new SyslogServiceFactory(server, "syslog",
                    new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())),
                    false);
            Domain domain = new Domain(server, "domain", "");
            CreateServiceRequest request = new CreateServiceRequest(server, domain,
                    new SyslogServiceDescriptor("127.0.0.1", socket.getLocalPort(), 16, "mft"), null, true);

            ErrorResponse error = assertThrows(ErrorResponse.class, request::fire);
            assertInstanceOf(IllegalArgumentException.class, error.getCause());
            StackTraceElement[] frames = error.getCause().getStackTrace();
            assertEquals(Resources.class.getName(), frames[1].getClassName());
            assertEquals(AbstractAuditEventLogger.class.getName(), frames[3].getClassName());

            new FileUploadEvent(domain, null, null, null, 1234, true).fire();
            assertThrows(SocketTimeoutException.class, () -> socket.receive(new DatagramPacket(new byte[512], 512)));
        }
    }
}
