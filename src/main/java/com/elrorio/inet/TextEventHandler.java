package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TextEventHandler extends EventHandler {

    void handle(TextEvent textEvent);
}
