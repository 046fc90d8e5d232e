package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ServiceStatusHandler extends EventHandler {

    void handle(ServiceStatusEvent event);
}
