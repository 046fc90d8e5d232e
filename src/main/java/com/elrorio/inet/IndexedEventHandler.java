package com.elrorio.inet;

public interface IndexedEventHandler {
    void handle(IndexedDataMessage indexedDataMessage);
}
