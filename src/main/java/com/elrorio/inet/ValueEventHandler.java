package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler extends EventHandler {

    void handle(ValueStringMessage valueStringMessage);
}
