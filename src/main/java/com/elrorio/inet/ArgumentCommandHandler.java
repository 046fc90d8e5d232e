package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ArgumentCommandHandler extends EventHandler {

    void handle(ArgumentCommand argumentCommand);
}
