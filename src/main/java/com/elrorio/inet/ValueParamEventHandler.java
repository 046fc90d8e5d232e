package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ValueParamEventHandler extends EventHandler {

    void visit(ValueParamEvent valueParamEvent);
}
