package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles {@link StringParamCommand} as a name list request. */
public interface StringParamCommandListener extends EventHandler {
    void onNameList(StringParamCommand command);
}
