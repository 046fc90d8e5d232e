package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SingleEventHandler extends EventHandler {

    void handle(SingleStringMessage singleStringMessage);
}
