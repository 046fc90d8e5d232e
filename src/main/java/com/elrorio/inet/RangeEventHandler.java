package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RangeEventHandler extends EventHandler {

    void handle(RangeEvent rangeEvent);
}
