package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageVisitor extends EventHandler {

    void onByteMessage(ByteArrayPacket byteArrayPacket);
}
