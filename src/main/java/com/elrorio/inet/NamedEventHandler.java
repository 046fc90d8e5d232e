package com.elrorio.inet;

public interface NamedEventHandler {
    void onConnectEvent(ConnectEvent connectEvent);

    default void handle(NamedEvent namedEvent) {
    }
}
