package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TimeoutVisitor extends EventHandler {

    void visit(TimeoutCommand timeoutCommand);
}
