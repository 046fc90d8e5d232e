package com.elrorio.inet;

public interface MessageVisitor {
    void onByteMessage(ByteArrayPacket byteArrayPacket);
}
