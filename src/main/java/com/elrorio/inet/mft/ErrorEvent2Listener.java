package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * The database log of a domain: it checks its database can be reached.
 */
public interface ErrorEvent2Listener extends EventHandler {
    void handle(ErrorEvent2 event);
}
