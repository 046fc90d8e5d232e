package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Tells the timeout of the management connections.
 */
public interface LimitEventHandler extends EventHandler {
    void handle(LimitEvent event);
}
