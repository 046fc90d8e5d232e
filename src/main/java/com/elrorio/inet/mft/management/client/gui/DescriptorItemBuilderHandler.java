package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface DescriptorItemBuilderHandler extends EventHandler {

    void onDescriptorItem(DescriptorItemBuilder event);
}
