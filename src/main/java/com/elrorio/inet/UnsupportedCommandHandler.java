package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface UnsupportedCommandHandler extends EventHandler {

    void handleUnsupportedCommand(UnsupportedCommandEvent event);
}
