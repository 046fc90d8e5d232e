package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FlagVisitor extends EventHandler {

    void visit(FlagCommand flagCommand);
}
