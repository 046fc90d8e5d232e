package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ServerActionHandler extends EventHandler {

    void handle(ServerActionEvent event);
}
