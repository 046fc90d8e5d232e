package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The web server: it restarts HTTPS when the keystore changes and tells its configuration.
 */
public interface ServiceLifecycleListener extends EventHandler {
    void handle(HttpsRestartEvent event);
    void handle(ConfigurationLoader loader);
}
