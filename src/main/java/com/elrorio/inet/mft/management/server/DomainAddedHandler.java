package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the domains added to the server.
 */
public interface DomainAddedHandler extends EventHandler {
    void handle(DomainAddedEvent event);
}
