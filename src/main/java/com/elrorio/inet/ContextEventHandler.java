package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ContextEventHandler extends EventHandler {

    void handle(ContextEvent contextEvent);
}
