package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

/**
 * The address access service: it unblocks addresses.
 */
public interface IPUnblockRequestHandler extends EventHandler {
    void handle(IPUnblockRequest request);
}
