package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ShellRequestHandler extends EventHandler {

    void handle(ShellRequest shellRequest);
}
