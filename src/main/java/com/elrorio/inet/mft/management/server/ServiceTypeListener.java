package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it describes the services it created.
 */
public interface ServiceTypeListener extends EventHandler {
    void handle(DescriptorRequest request);
}
