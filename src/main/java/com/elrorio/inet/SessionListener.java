package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionListener extends EventHandler {

    void handle(TextDataCommand textDataCommand);
}
