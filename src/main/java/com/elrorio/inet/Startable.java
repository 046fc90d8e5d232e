package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface Startable extends EventHandler {

    void handle(RangeRequest2 rangeRequest2);
}
