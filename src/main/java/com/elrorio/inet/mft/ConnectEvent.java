package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * A log of a domain: it hands out its last lines.
 */
public interface ConnectEvent extends EventHandler {
    void handleLogRequest(IndexedRequest request);
}
