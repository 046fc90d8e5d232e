package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataChannelRequestHandler extends EventHandler {

    void handle(DataChannelRequest request);
}
