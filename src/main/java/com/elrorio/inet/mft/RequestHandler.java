package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * Offers a panel of a sign-in service to the management client.
 */
public interface RequestHandler extends EventHandler {
    void handle(CollectedRequest request);
}
