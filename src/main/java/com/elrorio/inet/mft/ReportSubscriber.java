package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * The reporting service of a domain: it takes the reports the management client stores.
 */
public interface ReportSubscriber extends EventHandler {
    void handle(ReportEvent event);
}
