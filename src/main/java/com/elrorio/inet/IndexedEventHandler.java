package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface IndexedEventHandler extends EventHandler {

    void handle(IndexedDataMessage indexedDataMessage);
}
