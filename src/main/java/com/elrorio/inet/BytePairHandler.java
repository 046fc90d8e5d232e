package com.elrorio.inet;

public interface BytePairHandler {
    void handle(BytePairEvent bytePairEvent);
}
