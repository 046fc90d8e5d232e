package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it stores the configuration set for a domain.
 */
public interface ServiceAdminListener extends EventHandler {
    void authorizeConfigurationAccess(ConfigurationAccessEvent event);
}
