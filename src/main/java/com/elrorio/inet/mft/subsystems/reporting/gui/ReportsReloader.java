package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/** Loads the reports of a domain in the background. */
public interface ReportsReloader {

    void reload(Listener listener);

    interface Listener {

        void onCompleted(ReportsReloader reloader, Report[] reports);

        void onCancelled(ReportsReloader reloader);

        void onError(ReportsReloader reloader, Exception e);
    }
}
