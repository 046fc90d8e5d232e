package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface HostEvent extends EventHandler {

    void handle(NamedStringMessage namedStringMessage);
}
