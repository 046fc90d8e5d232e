package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ByteEventHandler extends EventHandler {

    void handle(ByteStringMessage byteStringMessage);
}
