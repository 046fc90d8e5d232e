package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BytePairHandler extends EventHandler {

    void handle(BytePairEvent bytePairEvent);
}
