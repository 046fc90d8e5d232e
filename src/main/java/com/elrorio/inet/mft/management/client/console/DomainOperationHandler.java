package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface DomainOperationHandler extends EventHandler {

    void handle(DomainOperationEvent event);
}
