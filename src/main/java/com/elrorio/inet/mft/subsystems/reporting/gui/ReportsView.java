package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/** Lists the reports of a domain. */
public interface ReportsView {

    Report[] getReports();

    void setReports(Report[] reports);

    void showDeletionError(Exception exception);

    void showReloadingError(Exception exception);

    void removeSelectedRow();

    void addReport(Report report);

    interface Listener {

        void init(ReportsView view);

        void onReload(ReportsView view);

        void onAddReport(ReportsView view);

        void onViewReport(ReportsView view, Report report);

        void onDeleteReport(ReportsView view, Report report);
    }
}
