package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The time access job: the service the server's factory makes refuses the connections that come
 * outside the hours its rule allows on the rule's day of the week.
 */
class TimeAccessServiceFactoryTest {

    @TempDir
    Path dir;

    @Test
    void connectionsOutsideTheAllowedHoursAreRefused() throws Exception {
        CommonEventContext server = new CommonEventContext();
        new TimeAccessServiceFactory(server, "timeaccess",
                new XMLFileFactory<>(new TransactedFileSourceFactory(dir.toString(), dir.resolve("tx").toString())));
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY) < 12 ? 13 : 1;
        Domain closed = domain(server, "closed", true, new DayTimeAccessRule(now.get(Calendar.DAY_OF_WEEK),
                at(now, hour, 0), at(now, hour + 1, 0)));
        Domain open = domain(server, "open", true, new DayTimeAccessRule(now.get(Calendar.DAY_OF_WEEK),
                at(now, 0, 0), at(now, 23, 59)));
        Domain disabled = domain(server, "disabled", false, new DayTimeAccessRule(now.get(Calendar.DAY_OF_WEEK),
                at(now, hour, 0), at(now, hour + 1, 0)));

        assertThrows(Request.RequestException.class, () -> closed.post(new NamedRequest("127.0.0.1", 0, false)));
        open.post(new NamedRequest("127.0.0.1", 0, false));
        disabled.post(new NamedRequest("127.0.0.1", 0, false));
    }

    @Test
    void aRequestWhileTheRulesAreReplacedWaitsForTheNewRules() throws Exception {
        TimeAccessService service = new TimeAccessService(new CommonEventContext());
        service.setEnabled(true);
        TimeAccessRule refusing = new TimeAccessRule() {
            protected boolean isApplicable(Calendar calendar) { return true; }
            protected boolean isAllowed(Calendar calendar) { return false; }
        };
        CountDownLatch replacing = new CountDownLatch(1);
        List<TimeAccessRule> slowRules = new ArrayList<>(List.of(refusing)) {
            public Object[] toArray() {
                replacing.countDown();
                try { Thread.sleep(500); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                return super.toArray();
            }
        };
        new Thread(() -> service.setRules(slowRules)).start();
        replacing.await();
        assertFalse(service.isAccessAllowed(new NamedRequest("127.0.0.1", 0, false)));
    }

    private static Domain domain(CommonEventContext server, String name, boolean enabled, TimeAccessRule rule)
            throws Exception {
        Domain domain = new Domain(server, name, "");
        TimeAccessServiceDescriptor descriptor = new TimeAccessServiceDescriptor();
        descriptor.setEnabled(enabled);
        descriptor.setRules(List.of(rule));
        new CreateServiceRequest(server, domain, descriptor, null, true).fire();
        return domain;
    }

    private static long at(Calendar day, int hour, int minute) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTimeInMillis();
    }
}
