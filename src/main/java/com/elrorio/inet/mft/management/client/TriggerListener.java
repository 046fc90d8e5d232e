package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface TriggerListener extends EventHandler {

    void provideConfiguration(ClientConfigurationStore access);
}
