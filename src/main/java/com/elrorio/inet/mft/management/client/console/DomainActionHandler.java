package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface DomainActionHandler extends EventHandler {

    void handle(DomainActionEvent event);
}
