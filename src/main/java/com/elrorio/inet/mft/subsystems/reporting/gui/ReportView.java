package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;

import java.util.Date;
import javax.swing.JDialog;

/** Edits a new report: its name, description, period, user and metrics. */
public interface ReportView {

    void show(Listener listener);

    void hide();

    void showReportExistsError();

    void showBadDatesError();

    void showBadNameError();

    void showSavingError(Exception e);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Date getStartDate();

    void setStartDate(Date date);

    Date getEndDate();

    void setEndDate(Date date);

    String getUsername();

    void setUsername(String username);

    Metrics[] getMetricses();

    void setMetrics(Metrics[] metricses);

    JDialog asJDialog();

    interface Listener {

        void onSubmit(ReportView view);

        void onCancel(ReportView view);
    }
}
