package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface Stoppable extends EventHandler {

    void handle(FlaggedDataCommand flaggedDataCommand);
}
