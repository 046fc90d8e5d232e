package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoParamEventHandler extends EventHandler {

    void onNoParamEvent(NoParamEvent noParamEvent);

    default void visit(NoParamEvent2 noParamEvent2) {
    }
}
