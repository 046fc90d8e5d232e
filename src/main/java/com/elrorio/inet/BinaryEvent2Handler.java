package com.elrorio.inet;

public interface BinaryEvent2Handler {
    void handle(BinaryEvent2 binaryEvent2);
}
