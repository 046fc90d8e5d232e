package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyedBytesListener extends EventHandler {

    void onKeyedBytes(KeyedBytesEvent keyedBytesEvent);
}
