package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PairEventHandler extends EventHandler {

    void handle(StringPairMessage stringPairMessage);
}
