package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The password policy factory: it tells the class of the policies it creates.
 */
public interface EventListener2 extends EventHandler {
    void handle(ConfigEvent event);
}
