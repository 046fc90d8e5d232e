package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ParamVisitor extends EventHandler {

    void visit(ParamCommand paramCommand);
}
