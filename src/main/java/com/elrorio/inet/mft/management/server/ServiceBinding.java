package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The database driver service: it tells the drivers loaded.
 */
public interface ServiceBinding extends EventHandler {
    void handle(DriverListEvent event);
}
