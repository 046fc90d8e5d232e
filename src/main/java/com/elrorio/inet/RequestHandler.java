package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles a {@link ListRequest}. */
public interface RequestHandler extends EventHandler {
    void handleListRequest(ListRequest request);
}
