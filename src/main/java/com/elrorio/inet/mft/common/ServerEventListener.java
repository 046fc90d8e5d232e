package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the management clients that connect to the server.
 */
public interface ServerEventListener extends EventHandler {

    void handleManagerConnected(ManagerConnectedEvent event);

    void handleManagerDisconnected(ManagerDisconnectedEvent event);
}
