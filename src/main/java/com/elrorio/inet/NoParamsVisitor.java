package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoParamsVisitor extends EventHandler {

    void visit(NoParamsCommand noParamsCommand);
}
