package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A sign-in service factory: it tells the class of the sign-in services it creates.
 */
public interface ServiceFactory extends EventHandler {
    void handle(ServiceTypeQuery query);
}
