package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A server-wide service that sets itself up in each domain attached to the registry.
 */
public interface HttpsRestartListener extends EventHandler {
    void handle(AttachEvent event);
}
