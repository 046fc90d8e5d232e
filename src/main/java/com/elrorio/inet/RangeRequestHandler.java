package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RangeRequestHandler extends EventHandler {

    void handle(RangeRequest3 rangeRequest3);
}
