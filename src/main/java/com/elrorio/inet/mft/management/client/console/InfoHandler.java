package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface InfoHandler extends EventHandler {

    void handle(InfoEvent event);
}
