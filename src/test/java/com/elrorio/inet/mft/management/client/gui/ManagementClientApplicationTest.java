package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter.FormatterException;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class ManagementClientApplicationTest {

    /**
     * The Swing client first gives the domain pages their reports (the formatter, its working directory
     * and the metrics a new report offers), then sets the SSL parameters going: their default algorithm
     * and provider are hidden strings, which the parameters refuse, so the start stops there, before the
     * manager client reads its configuration file and the window is made. A report then stops where it
     * reads the client's template, whose name is a hidden string.
     */
    @Test
    void startGivesTheReportsTheirFormatterThenStopsWhereItsSslParametersAreMade() throws Exception {
        LinkageError error = assertThrows(LinkageError.class, () -> ManagementClientApplication.main(new String[0]));

        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString().contains("SSLParameters.<init>"), trace.toString());
        assertFalse(trace.toString().contains("ManagerBootstrap"), trace.toString());

        assertTrue(DomainPanels.formatterEnvironment.getWorkingDirectory().isDirectory());
        Report report = new Report();
        report.setName("week");
        report.setMetricses(DomainPanels.metrics);
        FormatterException stop = assertThrows(FormatterException.class,
                () -> DomainPanels.reportFormatter.format(report, DomainPanels.formatterEnvironment));
        assertInstanceOf(FileNotFoundException.class, stop.getCause());
    }
}
