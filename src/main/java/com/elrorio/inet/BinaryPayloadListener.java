package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BinaryPayloadListener extends EventHandler {

    void onBinaryPayloadMessage(BinaryPayloadMessage binaryPayloadMessage);
}
