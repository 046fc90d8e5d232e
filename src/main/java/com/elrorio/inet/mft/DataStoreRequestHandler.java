package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface DataStoreRequestHandler extends EventHandler {
    void storeData(DataStoreRequest request);
}
