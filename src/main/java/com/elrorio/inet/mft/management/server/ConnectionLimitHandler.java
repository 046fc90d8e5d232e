package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The licence service: it limits the connections.
 */
public interface ConnectionLimitHandler extends EventHandler {
    void checkConnectionLimit(ConnectionLimitRequest request);
}
