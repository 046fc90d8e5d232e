package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the addresses blocked after failed sign-ins.
 */
public interface SecurityEventListener extends EventHandler {
    void handle(IPBlockedEvent event);
}
