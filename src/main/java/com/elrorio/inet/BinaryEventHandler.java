package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BinaryEventHandler extends EventHandler {

    void handle(BinaryEvent binaryEvent);
}
