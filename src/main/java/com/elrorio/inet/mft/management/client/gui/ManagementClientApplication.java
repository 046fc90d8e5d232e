package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.management.client.ManagerBootstrap;
import com.elrorio.inet.mft.management.client.console.ConsoleClientApplication;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.TemplateReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter.ImageType;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.ChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.DailyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.GeneralStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.LastUserLogonFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.MonthlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsReceivedFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsSentFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopErrorsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopHostsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUsersFormatter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.FileSource;
import java.nio.file.Files;
import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The Swing management client: sets the domain pages' reports, the SSL parameters, the manager client and
 * the main window going. It reads the SSL parameters file and the texts the console client reads.
 */
public class ManagementClientApplication extends CommonEventContext implements GetStringRequest.Handler {

    /** The template the reports' data are shown in, in the client's directory: its name is hidden, like the program's other strings. */
    static final String REPORT_TEMPLATE = "";

    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        ChartFormatter chart = new BarChartFormatter(ImageType.PNG);
        TableFormatter table = new TableFormatter(null, null);
        DomainPanels.reportFormatter = new TemplateReportFormatter(new FileSource(REPORT_TEMPLATE), CollectionTools.list(
            new GeneralStatisticsFormatter(chart, table), new HourlyStatisticsFormatter(chart, table),
            new DailyStatisticsFormatter(chart, table), new MonthlyStatisticsFormatter(chart, table),
            new TopUsersFormatter(chart, table), new TopHostsFormatter(chart, table), new TopUploadsFormatter(chart, table),
            new TopExternalUploadsFormatter(chart, table), new TopDownloadsFormatter(chart, table),
            new TopExternalDownloadsFormatter(chart, table), new TopAttachmentsSentFormatter(chart, table),
            new TopAttachmentsReceivedFormatter(chart, table), new TopErrorsFormatter(chart, table),
            new LastUserLogonFormatter(chart, table)));
        DomainPanels.formatterEnvironment = new FormatterEnvironment(Files.createTempDirectory(null).toFile());
        DomainPanels.metrics = new Metrics[] {new GeneralStatistics(), new HourlyStatistics(), new DailyStatistics(),
            new MonthlyStatistics(), new TopUsers(), new TopHosts(), new TopUploads(), new TopExternalUploads(),
            new TopDownloads(), new TopExternalDownloads(), new TopAttachmentsSent(), new TopAttachmentsReceived(),
            new TopErrors(), new LastUserLogon()};
        new ManagementClientApplication().start();
    }

    ManagementClientApplication() throws Exception {
        SSLContextTools.initDefaultParameters(ConsoleClientApplication.sslParameters);
        new ManagerBootstrap(this);
        new AppInitHandler(this);
        new ErrorNotifier(this);
        bind(GetStringRequest.class, this);
        new InitApplicationRequest(this).fire();
    }

    /** Answers a text from the client's resource bundle, in the language the user chose. */
    public void handle(GetStringRequest request) {
        Locale locale = new LocaleProvider(this).getClientSettings().getDisplaySettings().getLocale();
        request.setValue(ResourceBundle.getBundle(ConsoleClientApplication.bundleName, locale).getString(request.getCode()));
    }

    void start() throws Exception {
        new StartApplicationRequest(this).fire();
    }
}
