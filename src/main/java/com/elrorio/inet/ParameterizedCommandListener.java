package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ParameterizedCommand}. */
public interface ParameterizedCommandListener extends EventHandler {
    void onShortList(ParameterizedCommand command);
}
