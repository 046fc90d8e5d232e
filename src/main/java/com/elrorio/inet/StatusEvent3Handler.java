package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEvent3Handler extends EventHandler {

    void handle(StatusEvent3 statusEvent3);
}
