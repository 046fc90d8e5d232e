package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles a request to (re)start the key exchange of a session. */
public interface InboundEventHandler extends EventHandler {
    void onConnect(ConnectEvent2 event);
}
