package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface KeyPairEventHandler extends EventHandler {

    void handle(KeyPairEvent event);
}
