package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/** Adds a report to a domain: the view edits it, the saver stores it. */
public class VisualReportPresenter implements ReportView.Listener, ReportSaver.Listener {

    private final ReportView view;
    private final ReportSaver saver;
    private ReportsView reportsView;

    public VisualReportPresenter(ReportView view, ReportSaver saver) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(saver);
        this.saver = saver;
    }

    /** Shows the view; a report saved is added to the list. */
    public void add(ReportsView reportsView, Metrics[] metricses) {
        Assert.notNull(reportsView);
        this.reportsView = reportsView;
        view.setName("");
        view.setDescription("");
        view.setUsername("");
        view.setStartDate(null);
        view.setEndDate(null);
        view.setMetrics(metricses);
        view.show(this);
    }

    public void onSubmit(ReportView view) {
        String name = view.getName();
        if (!StringTools.isValidString(name)) {
            view.showBadNameError();
            return;
        }
        Report[] reports = reportsView.getReports();
        for (int i = 0; i < reports.length; i++) {
            if (reports[i].getName().equals(name)) {
                view.showReportExistsError();
                return;
            }
        }
        if (view.getStartDate() != null && view.getEndDate() != null
                && view.getStartDate().after(view.getEndDate())) {
            view.showBadDatesError();
            return;
        }
        Report report = new Report();
        report.setName(name);
        report.setDescription(view.getDescription());
        report.setUsername(StringTools.isValidString(view.getUsername()) ? view.getUsername() : null);
        report.setStartDate(view.getStartDate());
        report.setEndDate(view.getEndDate());
        report.setMetricses(view.getMetricses());
        saver.save(report, this);
    }

    public void onCancel(ReportView view) {
        view.hide();
    }

    public void onCompleted(ReportSaver saver, Report report) {
        reportsView.addReport(report);
        view.hide();
    }

    public void onCancelled(ReportSaver saver) {
    }

    public void onError(ReportSaver saver, Exception e) {
        view.showSavingError(e);
    }
}
