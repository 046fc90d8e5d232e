package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestVisitor extends EventHandler {

    void visit(EmptyParamsRequest emptyParamsRequest);
}
