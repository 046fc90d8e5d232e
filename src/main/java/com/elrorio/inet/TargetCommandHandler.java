package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TargetCommandHandler extends EventHandler {

    void handle(TargetCommand targetCommand);
}
