package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;

/** The reports of a domain: loads, adds, shows and deletes them. */
public class VisualReportsPresenter implements ReportsView.Listener, ReportsReloader.Listener, ReportDeleter.Listener {

    private final VisualReportPresenter reportPresenter;
    private final VisualReportDataPresenter dataPresenter;
    private final ReportDeleter deleter;
    private final ReportsReloader reloader;
    private final Metrics[] metricses;
    private ReportsView view;

    public VisualReportsPresenter(VisualReportPresenter reportPresenter, VisualReportDataPresenter dataPresenter,
            ReportDeleter deleter, ReportsReloader reloader, Metrics[] metricses, DomainDescriptor descriptor) {
        Assert.notNull(reportPresenter);
        this.reportPresenter = reportPresenter;
        Assert.notNull(dataPresenter);
        this.dataPresenter = dataPresenter;
        Assert.notNull(deleter);
        this.deleter = deleter;
        Assert.notNull(reloader);
        this.reloader = reloader;
        Assert.notNull(metricses);
        this.metricses = metricses;
        Assert.notNull(descriptor);
    }

    public void init(ReportsView view) {
        this.view = view;
        view.setReports(new Report[0]);
        reloader.reload(this);
    }

    public void onReload(ReportsView view) {
        reloader.reload(this);
    }

    public void onAddReport(ReportsView view) {
        reportPresenter.add(view, metricses);
    }

    public void onViewReport(ReportsView view, Report report) {
        dataPresenter.show(report);
    }

    public void onDeleteReport(ReportsView view, Report report) {
        deleter.delete(report, this);
    }

    public void onCompleted(ReportsReloader reloader, Report[] reports) {
        view.setReports(reports);
    }

    public void onCancelled(ReportsReloader reloader) {
    }

    public void onError(ReportsReloader reloader, Exception e) {
        view.showReloadingError(e);
    }

    public void onCompleted(ReportDeleter deleter) {
        view.removeSelectedRow();
    }

    public void onCancelled(ReportDeleter deleter) {
    }

    public void onError(ReportDeleter deleter, Exception e) {
        view.showDeletionError(e);
    }
}
