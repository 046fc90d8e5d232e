package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the domains detached from the server.
 */
public interface AccountsQueryHandler extends EventHandler {
    void handle(DetachEvent event);
}
