package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface QuitHandler extends EventHandler {

    void handle(QuitEvent event);
}
