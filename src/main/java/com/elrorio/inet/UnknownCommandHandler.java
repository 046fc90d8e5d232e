package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface UnknownCommandHandler extends EventHandler {

    void handleUnknownCommand(UnknownCommandEvent event);
}
