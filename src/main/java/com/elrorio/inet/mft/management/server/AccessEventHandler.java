package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Decides whether a service may be created in a domain (the licence, the restrictions, the factories).
 */
public interface AccessEventHandler extends EventHandler {
    void handle(AccessEvent event);
}
