package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NamedEventHandler extends EventHandler {

    default void handle(NamedEvent namedEvent) {
    }

    void onConnectEvent(ConnectEvent connectEvent);
}
