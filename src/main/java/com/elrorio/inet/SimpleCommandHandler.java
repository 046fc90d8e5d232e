package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SimpleCommandHandler extends EventHandler {

    void handle(SimpleCommand simpleCommand);
}
