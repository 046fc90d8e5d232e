package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface TimeAccessListener extends EventHandler {

    void applyConfiguration(ClientConfigurationWriter request);
}
