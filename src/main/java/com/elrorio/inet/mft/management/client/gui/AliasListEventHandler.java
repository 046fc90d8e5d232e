package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface AliasListEventHandler extends EventHandler {

    void onAliasList(AliasListEvent event);
}
