package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it tells the configuration it holds for a domain.
 */
public interface ServiceLookup extends EventHandler {
    void handle(ConfigurationQueryEvent event);
}
