package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface DomainListHandler extends EventHandler {

    void handle(DomainListEvent event);
}
