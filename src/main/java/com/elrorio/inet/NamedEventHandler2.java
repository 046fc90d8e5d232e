package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NamedEventHandler2 extends EventHandler {

    void handle(NamedParamEvent namedParamEvent);
}
