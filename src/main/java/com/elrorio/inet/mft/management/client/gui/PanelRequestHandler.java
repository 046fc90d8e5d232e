package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface PanelRequestHandler extends EventHandler {

    void handle(ServiceDetailsBuilder event);
}
