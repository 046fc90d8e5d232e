package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles a {@link BytePairEvent}. */
public interface BytePairEventListener extends EventHandler {
    void handleRequest(BytePairEvent event);
}
