package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * The reporting service of a domain: it drops the reports the management client deletes.
 */
public interface ReportLifecycleListener extends EventHandler {
    void handle(DeleteReportEvent event);
}
