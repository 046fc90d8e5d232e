package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface SettingsHandler extends EventHandler {

    void onDescriptorRequest(Settings event);
}
