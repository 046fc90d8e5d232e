package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BinaryEvent2Handler extends EventHandler {

    void handle(BinaryEvent2 binaryEvent2);
}
