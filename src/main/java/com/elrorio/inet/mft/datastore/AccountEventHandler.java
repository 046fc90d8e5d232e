package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the changes of a domain's data store.
 */
public interface AccountEventHandler extends EventHandler {
    void handle(AccountDeletedEvent event);
}
