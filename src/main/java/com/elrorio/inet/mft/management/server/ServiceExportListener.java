package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it offers its default configuration to a new domain.
 */
public interface ServiceExportListener extends EventHandler {
    void applyConfiguration(ConfigurationEvent event);
}
