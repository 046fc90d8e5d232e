package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ConnectionListener extends EventHandler {

    void sendConnectionStatus(ClientContextHolder holder);
}
