package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyValueVisitor extends EventHandler {

    void visit(KeyValueCommand keyValueCommand);
}
