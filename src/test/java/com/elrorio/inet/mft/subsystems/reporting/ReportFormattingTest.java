package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.ReportEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The reports job: audit records fill a report's metrics, which the formatters the run-report
 * action sets up turn into a JFreeChart image and an HTML table (whose markup is hidden strings).
 */
class ReportFormattingTest {

    @TempDir
    Path dir;

    private static FileMetadata record(int hour, long uploaded, long downloaded) {
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, 4, hour, 30);
        FileMetadata record = new FileMetadata();
        record.setDate(date.getTime());
        record.setStart(uploaded);
        record.setEnd(downloaded);
        return record;
    }

    @Test
    void auditRecordsBecomeAChartImageAndATable() throws Exception {
        Report report = new Report();
        HourlyStatistics statistics = new HourlyStatistics();
        statistics.update(report, record(10, 2048, 0));
        statistics.update(report, record(10, 1024, 512));
        statistics.update(report, record(11, 0, 3072));

        String html = new HourlyStatisticsFormatter(new BarChartFormatter(AbstractChartFormatter.ImageType.PNG),
                new TableFormatter(null, "even")).format(statistics, new FormatterEnvironment(dir.toFile()));

        File[] images = dir.toFile().listFiles();
        assertEquals(1, images.length);
        BufferedImage image = ImageIO.read(images[0]);
        assertEquals(640, image.getWidth());
        assertEquals(400, image.getHeight());
        assertTrue(html.contains(images[0].toURI().toURL().toString()));
        // the table: an hour a row, the day's uploads and downloads of the hour
        assertTrue(html.contains("103 KB512 B"), html);
        assertTrue(html.contains("110 B3 KB"), html);
    }

    @Test
    void aReportStoredUnderATakenNameIsRefused() throws Exception {
        Domain domain = new Domain(new CommonEventContext(), "domain", "");
        Report first = new Report();
        first.setName("daily");
        ReportingService service = new ReportingService(domain, new Report[]{first}).start(domain);
        Report changed = new Report();
        changed.setName("daily");
        try {
            assertThrows(HandleException.class, () -> new ReportEvent(domain, changed).dispatch());
        } finally {
            service.stop();
        }
    }
}
