package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles an {@link AppendRequest}. */
public interface RetrieveHandler extends EventHandler {
    void handleRequest(AppendRequest request);
}
