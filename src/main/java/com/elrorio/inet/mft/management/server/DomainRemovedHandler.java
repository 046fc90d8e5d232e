package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The account quota service: it tells the quotas of a domain.
 */
public interface DomainRemovedHandler extends EventHandler {
    void handle(AccountsQuery query);
}
