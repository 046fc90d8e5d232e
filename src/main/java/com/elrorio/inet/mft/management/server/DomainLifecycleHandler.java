package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The domain manager: it tells the directory of a domain.
 */
public interface DomainLifecycleHandler extends EventHandler {
    void handle(DirectoryResolver resolver);
}
