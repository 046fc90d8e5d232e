package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler extends EventHandler {

    void handle(RequestContext2 event);
}
