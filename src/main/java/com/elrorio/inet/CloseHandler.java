package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles the end of a session's transport. */
public interface CloseHandler extends EventHandler {
    void onDisconnect(DisconnectEvent event);
}
