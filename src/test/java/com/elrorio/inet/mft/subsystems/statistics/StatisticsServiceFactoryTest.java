package com.elrorio.inet.mft.subsystems.statistics;

import com.elrorio.inet.mft.common.DataFormatException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/** The statistics job: a domain's statistics service, made by the factory the server creates, counts the domain's sessions and transfers. */
class StatisticsServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void theDomainsSessionsAndTransfersAreCounted() throws Exception {
        CommonEventContext server = new CommonEventContext();
        new StatisticsServiceFactory(server, "statistics",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        new CreateServiceRequest(server, domain, new StatisticsServiceDescriptor(), null, true).fire();

        new UserConnectEvent(domain, null).fire();
        new UserConnectEvent(domain, null).fire();
        new UserLoginEvent(domain, null, "alice", null, true, null).fire();
        new UserLoginEvent(domain, null, "bob", null, false, null).fire();
        new FileUploadEvent(domain, null, null, null, 100, true).fire();
        new FileUploadEvent(domain, null, null, null, 50, true).fire();
        new FileUploadEvent(domain, null, null, null, 999, false).fire();
        new FileDownloadEvent(domain, null, null, null, 30, true).fire();
        new FileDeleteEvent(domain, null, null, null, true).fire();
        new UserDisconnectEvent(domain, null, "alice").fire();

        Statistics statistics = new DataFormatException(domain).fire().getStatistics();
        assertEquals(1, statistics.getCurrentSessions());
        assertEquals(2, statistics.getTotalSessions());
        assertEquals(Arrays.asList("alice"), Arrays.asList(statistics.getUsers()));
        assertEquals(2, statistics.getFilesUploaded());
        assertEquals(150, statistics.getBytesUploaded());
        assertEquals(1, statistics.getFilesDownloaded());
        assertEquals(30, statistics.getBytesDownloaded());
        assertEquals(1, statistics.getFilesDeleted());
    }

    @Test
    void theServiceGivesItsDescriptor() throws Exception {
        CommonEventContext server = new CommonEventContext();
        new StatisticsServiceFactory(server, "statistics",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Domain domain = new Domain(server, "domain", "");
        CreateServiceRequest created = new CreateServiceRequest(server, domain, new StatisticsServiceDescriptor(), null, true).fire();
        assertInstanceOf(StatisticsServiceDescriptor.class,
                new DescriptorRequest(server, domain, created.getService()).fire().getDescriptor());
    }
}
