package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ByteArrayEventHandler extends EventHandler {

    void handle(ByteArrayEvent byteArrayEvent);
}
