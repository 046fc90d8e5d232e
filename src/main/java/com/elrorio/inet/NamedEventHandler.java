package com.elrorio.inet;

public interface NamedEventHandler {
    void onConnectEvent(ConnectEvent connectEvent);

    void handle(NamedEvent namedEvent);
}
