package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface HelpHandler extends EventHandler {

    void handle(HelpEvent event);
}
