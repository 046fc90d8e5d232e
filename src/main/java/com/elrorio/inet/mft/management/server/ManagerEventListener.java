package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The keystore: it hands out all its keys.
 */
public interface ManagerEventListener extends EventHandler {
    void handle(KeystoreRequest request);
}
