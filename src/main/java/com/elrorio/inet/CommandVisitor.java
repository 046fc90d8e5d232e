package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandVisitor extends EventHandler {

    void visit(NoParamsCommand2 noParamsCommand2);
}
