package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles {@link NamedEvent} and {@link ConnectEvent}: a handler overrides the method of each one it is bound to. */
public interface NamedEventHandler extends EventHandler {

    default void handle(NamedEvent namedEvent) {
    }

    default void onConnectEvent(ConnectEvent connectEvent) {
    }
}
