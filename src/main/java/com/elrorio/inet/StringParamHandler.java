package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringParamHandler extends EventHandler {

    void handle(StringParamCommand stringParamCommand);

    void handle(StringParamEvent stringParamEvent);

    void handle(Object value);
}
