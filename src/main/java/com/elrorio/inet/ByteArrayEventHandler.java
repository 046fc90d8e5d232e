package com.elrorio.inet;

public interface ByteArrayEventHandler {
    void handle(ByteArrayEvent byteArrayEvent);
}
