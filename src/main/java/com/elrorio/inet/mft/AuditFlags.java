package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * The reporting service of a domain: it tells its reports.
 */
public interface AuditFlags extends EventHandler {
    void handle(GetReportsEvent event);
}
