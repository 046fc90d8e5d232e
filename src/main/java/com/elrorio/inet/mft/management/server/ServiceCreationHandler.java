package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it creates the services of its descriptors.
 */
public interface ServiceCreationHandler extends EventHandler {
    void handle(CreateServiceRequest request);
}
