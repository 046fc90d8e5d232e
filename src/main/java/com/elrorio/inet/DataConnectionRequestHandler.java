package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataConnectionRequestHandler extends EventHandler {

    void handleDataConnectionRequest(DataConnectionRequest event);
}
