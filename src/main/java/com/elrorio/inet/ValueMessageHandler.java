package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ValueMessageHandler extends EventHandler {

    void handle(ValueMessage valueMessage);
}
