package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles {@link StringParamEvent}. */
public interface StringParamHandler extends EventHandler {
    void handle(StringParamEvent event);
}
