package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface HexDataHandler extends EventHandler {

    void handle(HexDataCommand hexDataCommand);
}
