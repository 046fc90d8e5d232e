package com.elrorio.inet;

public interface BinaryMessageHandler {
    void handle(BinaryDataMessage binaryDataMessage);
}
