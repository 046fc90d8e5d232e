package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEvent2Handler extends EventHandler {

    void handle(StatusEvent2 statusEvent2);
}
