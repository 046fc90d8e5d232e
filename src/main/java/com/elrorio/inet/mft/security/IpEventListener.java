package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the changes of a domain's address access rules.
 */
public interface IpEventListener extends EventHandler {
    void handle(IPAccessRulesUpdatedEvent event);
}
