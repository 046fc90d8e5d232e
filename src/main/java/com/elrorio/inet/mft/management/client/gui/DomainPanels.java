/*
 * Builds and holds every panel shown for one domain, all from the same EventContext and
 * DomainDescriptor, and hands them out through the ManagerView getters. The constructor creates
 * the panels in a fixed order, and helper methods assemble the reports, time-access and
 * banned-files panels from presenters and dialogs. The public static reportFormatter, metrics and
 * formatterEnvironment are shared by all instances and read when a reports panel is built, so they
 * need to be set before construction. destroy() tears down the panels it lists.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.inet.mft.management.client.ManagerView;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportDataDialog;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportDialog;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportsPanel;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportDataPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportDeleter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportSaver;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportsPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportsReloader;
import com.elrorio.inet.mft.subsystems.security.access.gui.TimeAccessPanel;
import com.elrorio.inet.mft.subsystems.security.access.gui.TimeAccessPresenter;
import com.elrorio.inet.mft.subsystems.security.transfer.gui.BannedFilesPanel;
import com.elrorio.inet.mft.subsystems.security.transfer.gui.VisualBannedFilesPresenter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.tools.CommonPrinter;

import javax.swing.JComponent;
import javax.swing.JFrame;

public final class DomainPanels implements ManagerView {
	/**
	 * Read by createReportsPanel for the report data formatter; assigning a new value later does
	 * not reach panels already built, which keep the reference they got.
	 */
	public static ReportFormatter reportFormatter;
	/**
	 * Passed to VisualReportsPresenter each time a reports panel is built.
	 */
	public static Metrics[] metrics;
	public static FormatterEnvironment formatterEnvironment;
	private final String domainName;
	private final StatisticsPanel statisticsPanel;
	private final DomainPanel domainPanel;
	private final DomainConfigurationPanel configurationPanel;
	private final DomainLogPanel logPanel;
	private final DomainServicePanel servicePanel;
	private final BuildInfo buildInfoPanel;
	private final TimeAccessPanel timeAccessPanel;
	private final BannedFilesPanel bannedFilesPanel;

	private final PasswordServicePanel passwordPanel;
	private final DomainLimitsPanel limitsPanel;
	private final TriggerListPanel triggerPanel;
	private final DomainPhoneTab phonePanel;
	private final DomainTab domainTab;
	private final GroupListPanel groupPanel;
	private final ReportsPanel reportsPanel;
	private final ScheduleListPanel schedulePanel;
	private final DirectoryMonitorPanel2 monitorPanel;
	
	public DomainPanels(EventContext context, DomainDescriptor descriptor, ClientWindow window)
		throws Throwable {
		// statisticsPanel and groupPanel receive only the domain name; the other panels receive
		// the whole descriptor.
		domainName = descriptor.getName();
		statisticsPanel = new StatisticsPanel(context, descriptor.getName(), window);
		domainPanel = new DomainPanel(context, descriptor);
		configurationPanel = new DomainConfigurationPanel(context, descriptor);
		logPanel = new DomainLogPanel(context, descriptor);
		// Requires window to be a JFrame, see createReportsPanel.
		reportsPanel = createReportsPanel(context, descriptor, window);
		servicePanel = new DomainServicePanel(context, descriptor);
		buildInfoPanel = new BuildInfo(context, descriptor);
		timeAccessPanel = createTimeAccessPanel(context, descriptor);
		bannedFilesPanel = createBannedFilesPanel(context, descriptor);

		passwordPanel = new PasswordServicePanel(context, descriptor);

		limitsPanel = new DomainLimitsPanel(context, descriptor);
		triggerPanel = new TriggerListPanel(context, descriptor);

		phonePanel = new DomainPhoneTab(context, descriptor);
		domainTab = new DomainTab(context, descriptor);
		groupPanel = new GroupListPanel(context, descriptor.getName());
		schedulePanel = new ScheduleListPanel(context, descriptor);
		monitorPanel = new DirectoryMonitorPanel2(context, descriptor);
	}
	
	private ReportsPanel createReportsPanel(EventContext context, DomainDescriptor descriptor, ClientWindow window) {
		// This cast throws ClassCastException when the ClientWindow is not a JFrame.
		JFrame frame = (JFrame) window;
		ReportDialog dialog = new ReportDialog(frame);
		// The saver's progress dialog is owned by the report dialog, while the formatter, deleter
		// and reloader get progress dialogs owned by the main frame.
		VisualReportSaver saver = new VisualReportSaver(new ProgressBarDialog(dialog.asJDialog()), context, descriptor.getName());
		VisualReportPresenter presenter = new VisualReportPresenter(dialog, saver);

		ReportDataDialog dataDialog = new ReportDataDialog(frame);
		// Takes the static reportFormatter and formatterEnvironment as they are at this moment.
		VisualReportFormatter formatter = new VisualReportFormatter(new ProgressBarDialog(frame), reportFormatter, formatterEnvironment);
		VisualReportDataPresenter dataPresenter = new VisualReportDataPresenter(dataDialog, formatter, new CommonPrinter());

		VisualReportDeleter deleter = new VisualReportDeleter(new ProgressBarDialog(frame), context, descriptor.getName());
		VisualReportsReloader reloader = new VisualReportsReloader(new ProgressBarDialog(frame), context, descriptor.getName());

		// The reports presenter combines the single-report presenter, the data presenter, the
		// deleter and the reloader with the static metrics and the descriptor.
		return new ReportsPanel(new VisualReportsPresenter(presenter, dataPresenter, deleter, reloader, metrics, descriptor));
	}

	private TimeAccessPanel createTimeAccessPanel(EventContext context, DomainDescriptor descriptor) throws Exception {
		return new TimeAccessPanel(new TimeAccessPresenter(context, descriptor), descriptor.getName());
	}

	private BannedFilesPanel createBannedFilesPanel(EventContext context, DomainDescriptor descriptor) throws Exception {
		return new BannedFilesPanel(new VisualBannedFilesPresenter(context, descriptor), descriptor.getName());
	}

	public String getName() {
		return domainName;
	}
	/**
	 * The getters return fields as written. For example, getConnectionPanel gives statisticsPanel,
	 * getLogPanel gives domainPanel, getSecurityPanel gives configurationPanel and
	 * getSchedulePanel gives logPanel. Each getter returns the same instance on every call.
	 */
	public JComponent getConnectionPanel() {
		return statisticsPanel;
	}
	public JComponent getLogPanel() {
		return domainPanel;
	}
	public JComponent getSecurityPanel() {
		return configurationPanel;
	}
	public JComponent getSchedulePanel() {
		return logPanel;
	}
	public JComponent getUploadPanel() {
		// The ReportsPanel itself is not a JComponent here; asJComponent supplies its Swing
		// component.
		return reportsPanel.asJComponent();
	}
	public JComponent getThemePanel() {
		return servicePanel;
	}
	public JComponent getLanguagePanel() {
		return buildInfoPanel;
	}
	public JComponent getServicePanel() {
		return timeAccessPanel;
	}
	public JComponent getTimeAccessPanel() {
		return bannedFilesPanel;
	}

	public JComponent getPasswordPanel() {
		return passwordPanel;
	}

	public JComponent getDatabasePanel() {
		return limitsPanel;
	}
	
	public JComponent getAdvancedPanel() {
		return triggerPanel;
	}
	
	
	
	public JComponent getNetworkPanel() {
		return phonePanel;
	}
	
	public JComponent getLoggingPanel() {
		return domainTab;
	}
	
	public JComponent getUpdatePanel() {
		return groupPanel;
	}
	
	public JComponent getStatusPanel() {
		return schedulePanel;
	}
	
	public JComponent getHelpPanel() {
		return monitorPanel;
	}
	
	/**
	 * Calls destroy on the panels listed here, in this order; a panel added to the constructor
	 * that needs tearing down has to be added here as well.
	 */
	public void destroy() {
		statisticsPanel.destroy();
		domainPanel.destroy();
		configurationPanel.destroy();
		logPanel.destroy();
		servicePanel.destroy();
		buildInfoPanel.destroy();

		passwordPanel.destroy();

		limitsPanel.destroy();
		triggerPanel.destroy();
		phonePanel.destroy();
		schedulePanel.destroy();

		domainTab.destroy();

		groupPanel.destroy();
		monitorPanel.destroy();
	}
}
