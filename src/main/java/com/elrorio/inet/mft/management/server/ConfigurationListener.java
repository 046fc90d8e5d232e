package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the web configuration set by the management client.
 */
public interface ConfigurationListener extends EventHandler {
    void handle(ApplyWebConfiguration event);
}
