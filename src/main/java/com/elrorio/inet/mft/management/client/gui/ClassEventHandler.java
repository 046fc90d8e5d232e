package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ClassEventHandler extends EventHandler {

    void handle(ClassEvent event);
}
