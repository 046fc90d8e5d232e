package com.elrorio.inet;

public interface ByteEventHandler {
    void handle(ByteStringMessage byteStringMessage);
}
