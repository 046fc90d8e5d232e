package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A data store factory: it tells the class of the stores it creates.
 */
public interface ServiceLister extends EventHandler {
    void addServiceClass(ServiceClassLookup lookup);
}
