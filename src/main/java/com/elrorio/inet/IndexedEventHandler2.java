package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface IndexedEventHandler2 extends EventHandler {

    void handle(IndexedEvent indexedEvent);
}
