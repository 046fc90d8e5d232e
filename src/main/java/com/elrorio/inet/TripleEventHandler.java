package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TripleEventHandler extends EventHandler {

    void handle(AbstractTripleEvent abstractTripleEvent);
}
