package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface IntEventHandler extends EventHandler {

    void handle(IntEvent intEvent);
}
