/*
 * Runs a named audit report as a workflow step and writes the formatted output into a configured
 * directory. If no directory is set, execute does nothing. Otherwise it may first empty the
 * directory, then finds the report by name among those returned by a GetReportsEvent. It resets
 * that report and runs it through a ReportTask, then renders it with a template formatter and
 * writes the result to a file in the directory. The template formatter uses a fixed list of metric
 * formatters, which all share one table formatter and one PNG bar-chart formatter. The getters and
 * setters hold the configuration that execute reads, and the descriptor array describes those
 * properties plus the inherited log setting.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportTask;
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
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.GetReportsEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.util.Collection;

/**
 * <code>RunReportAction</code> executes a report and saves the results as a
 * report in the configured output directory.
 *
 *
 */
public class RunReportAction extends AbstractAction
{

    /**
     * Decoded once at class load: CSSCLASS is handed to the shared table formatter and DESCRIPTION
     * is what getDescription returns.
     */
    private static final String CSSCLASS = decode(toChars(""));
    private static final String DESCRIPTION = decode(toChars(""));
    /**
     * Message pieces picked by index. Entries 1 and 0 wrap the report name in the not-found error,
     * and 3 and 2 wrap it in the result message. Entry 4 is the output file name inside the
     * directory, 5 is the extra argument passed to IOTools.writeFile, and 6 names the template
     * source.
     */
    private static final String[] STRINGS = new String[]
        {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
        };
    /**
     * Both are static, so one table formatter and one chart formatter are shared by every metric
     * formatter below and by every instance of this action.
     */
    private static final TableFormatter TABLE_FORMAT = new TableFormatter(null, CSSCLASS);
    private static final ChartFormatter CHART_FORMAT = new BarChartFormatter(ImageType.PNG);
    /**
     * Passed as one list, in this order, to every TemplateReportFormatter built in formatReport;
     * each entry gets the same chart and table formatter.
     */
    private static final Collection<MetricsFormatter> METRIC_FORMATS = CollectionTools.list(
        new GeneralStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new HourlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new DailyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new MonthlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopUsersFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopHostsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopExternalUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopDownloadsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopExternalDownloadsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopAttachmentsSentFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopAttachmentsReceivedFormatter(CHART_FORMAT, TABLE_FORMAT),
        new TopErrorsFormatter(CHART_FORMAT, TABLE_FORMAT),
        new LastUserLogonFormatter(CHART_FORMAT, TABLE_FORMAT));
    /**
     * Only the first entry is built with true, and the trailing log descriptor is inherited; the
     * directory entry and the boolean entry (whose field defaults to false) are built with false.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]
        {
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), false, new DirectoryField()),
            new PropertyDescriptor(decode(toChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
        };

    /**
     * reportName is matched ignoring case in getReport. directory both gates execute and receives
     * the output. clearDirectory decides whether prepareDirectory empties it first.
     */
    private String reportName;
    private String directory;
    private boolean clearDirectory;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setClearDirectory(boolean clearDirectory)
    {
        this.clearDirectory = clearDirectory;
    }

    public boolean getClearDirectory()
    {
        return clearDirectory;
    }

    public void setReportName(String name)
    {
        // Only the name is checked when it is set; the directory is checked later, when execute
        // runs.
        Assert.isValidString(name);
        this.reportName = name;
    }

    public String getReportName()
    {
        return reportName;
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    public String getDirectory()
    {
        return directory;
    }

    /**
     * Synchronized so that two runs on the same instance cannot interleave clearing the directory,
     * resetting the report and writing the output.
     */
    @Override
    protected synchronized void execute()
        throws Exception
    {
        // A null or invalid directory makes the run a silent no-op: no report is built and
        // resultMessage is left as it was.
        if (!StringTools.isValidString(directory)) {
            return;
        }

        // Clearing has to happen before formatting, otherwise the newly written output would be
        // deleted along with the old files.
        prepareDirectory();
        Report report = buildReport();
        formatReport(report);
        // Reached only when all three steps succeed; any exception leaves resultMessage unchanged.
        resultMessage = STRINGS[3] + reportName + STRINGS[2];
    }

    private void prepareDirectory()
    {
        // clearDirectory starts out false, so existing files are kept unless the option is set.
        if (clearDirectory) {
            FileTools.clearDirectory(new File(directory));
        }
    }

    private Report buildReport()
        throws Exception
    {
        // The report object comes from the list returned by GetReportsEvent, so reset is called on
        // it before ReportTask runs it again.
        Report report = getReport();
        report.reset();

        ReportTask task = new ReportTask(domain, report);
        task.run();

        // The task's report is returned, not the local variable, so whatever ReportTask exposes
        // after run is what gets formatted.
        return task.getReport();
    }

    private Report getReport()
        throws Exception
    {
        int flag = AbstractRemoteAction.flowFlag;
        Report[] allReports = new GetReportsEvent(domain).dispatch().getReports();
        // Returns the first report whose name equals reportName ignoring case; a request for
        // "daily" matches a report named "Daily". If several names differ only in case, the
        // earliest in the array wins.
        for (Report r : allReports) {
            if (r.getName().equalsIgnoreCase(reportName)) {
                return r;
            }
            if (flag != 0) {
                break;
            }
        }

        // Reached when nothing matched, including when the report list is empty; the message
        // includes the requested name.
        throw new Exception(STRINGS[1] + reportName + STRINGS[0]);
    }

    private void formatReport(Report report)
        throws Exception
    {
        // A new template formatter is built on every call, from the template source and the shared
        // list of metric formatters.
        ReportFormatter formatter = new TemplateReportFormatter(new FileSource(STRINGS[6]), METRIC_FORMATS);
        File dir = new File(directory);
        // The formatter gets the directory through FormatterEnvironment, and its result goes to a
        // named file inside that same directory.
        IOTools.writeFile(formatter.format(report, new FormatterEnvironment(dir)), new File(dir, STRINGS[4]), STRINGS[5]);
    }

    // Flips the first character of strings shorter than two characters before decoding.
    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x51;
        }
        return cs;
    }

    // Decodes an embedded string by XOR with a repeating five-value key.
    private static String decode(char[] cs)
    {
        // Position i uses key number i % 5, so the five keys repeat every five characters; for
        // index 7, 7 % 5 = 2 selects the third key.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 81;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // intern makes equal decoded strings share one instance.
        return new String(cs).intern();
    }

}
