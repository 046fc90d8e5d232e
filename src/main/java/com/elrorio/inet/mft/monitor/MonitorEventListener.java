package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the directory monitors of a domain.
 */
public interface MonitorEventListener extends EventHandler {
    void handle(DirectoryMonitorDeletedEvent event);
}
