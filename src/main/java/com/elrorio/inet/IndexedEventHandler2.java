package com.elrorio.inet;

public interface IndexedEventHandler2 {
    void handle(IndexedEvent indexedEvent);
}
