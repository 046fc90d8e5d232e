package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it tells the descriptors stored for a domain.
 */
public interface ServiceDirectoryListener extends EventHandler {
    void handle(ServiceDescriptorQuery query);
}
