package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

/**
 * The address access service: it blocks addresses.
 */
public interface IPBlockRequestHandler extends EventHandler {
    void handle(IPBlockRequest request);
}
