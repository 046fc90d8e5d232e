package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BinaryMessageHandler extends EventHandler {

    void handle(BinaryDataMessage binaryDataMessage);
}
