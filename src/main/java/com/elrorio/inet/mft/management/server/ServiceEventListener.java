package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it stores the descriptor of a service started in a domain.
 */
public interface ServiceEventListener extends EventHandler {
    void handle(ServiceRequestEvent event);
}
