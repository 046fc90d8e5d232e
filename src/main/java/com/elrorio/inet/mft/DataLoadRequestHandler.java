package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface DataLoadRequestHandler extends EventHandler {
    void loadData(DataLoadRequest request);
}
