package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A restriction factory: it tells the class of the restrictions it creates.
 */
public interface ServiceEventHandler extends EventHandler {
    void handle(ServiceBindEvent event);
}
