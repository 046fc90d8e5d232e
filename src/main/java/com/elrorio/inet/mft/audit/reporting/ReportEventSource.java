package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

/**
 * The reporting service factory: it stores a domain's reports again once one is computed.
 */
public interface ReportEventSource extends EventHandler {
    void handle(ReportCompletedEvent event);
}
