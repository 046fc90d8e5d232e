package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The licence service: it tells whether the edition allows client certificates.
 */
public interface FeatureRequestHandler extends EventHandler {
    void checkFeatureAllowed(FeatureRequest request);
}
