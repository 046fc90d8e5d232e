package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface MessageHandler extends EventHandler {

    void handle(MessageEvent event);
}
