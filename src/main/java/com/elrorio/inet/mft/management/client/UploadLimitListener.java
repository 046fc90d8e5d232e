package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface UploadLimitListener extends EventHandler {

    void connect(ConnectRequest request);
}
