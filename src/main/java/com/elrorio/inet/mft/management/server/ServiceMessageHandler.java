package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A transport factory: it tells the class of the services it creates.
 */
public interface ServiceMessageHandler extends EventHandler {
    void authorizeServiceAccess(TransportServiceQuery query);
}
