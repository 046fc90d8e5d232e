package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ExecRequestHandler extends EventHandler {

    void handle(ExecRequest execRequest);
}
