package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * A log of a domain: it hands out its records between two dates.
 */
public interface TransferStatus extends EventHandler {
    void handleExportRequest(ReportRecordQuery query);
}
