package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ItemListEventHandler extends EventHandler {

    void onItemList(ItemListEvent event);
}
