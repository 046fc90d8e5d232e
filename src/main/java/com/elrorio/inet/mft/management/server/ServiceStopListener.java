package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it forgets the services deleted from a domain.
 */
public interface ServiceStopListener extends EventHandler {
    void handle(ServiceDeleteRequest request);
}
