package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface Visitor extends EventHandler {

    void visit(MultiKeyCommand multiKeyCommand);
}
