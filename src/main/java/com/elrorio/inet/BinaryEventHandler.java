package com.elrorio.inet;

public interface BinaryEventHandler {
    void handle(BinaryEvent binaryEvent);
}
