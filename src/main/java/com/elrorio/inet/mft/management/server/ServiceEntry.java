package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The trigger factory: it tells the class of the trigger services it creates.
 */
public interface ServiceEntry extends EventHandler {
    void handle(ServiceTypeRequest request);
}
