package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionStateHandler extends EventHandler {

    void handle(SessionOpenedEvent event);
}
