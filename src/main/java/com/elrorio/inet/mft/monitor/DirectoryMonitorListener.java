package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the directory monitors of a domain.
 */
public interface DirectoryMonitorListener extends EventHandler {
    void handle(DirectoryMonitorUpdatedEvent event);
}
