package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the changes of a domain's data store.
 */
public interface AccountChangeListener extends EventHandler {
    void handle(AccountUpdatedEvent event);
}
