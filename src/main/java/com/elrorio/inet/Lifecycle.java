package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface Lifecycle extends EventHandler {

    void handle(NoParamEvent3 noParamEvent3);
}
