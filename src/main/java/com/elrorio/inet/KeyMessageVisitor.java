package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyMessageVisitor extends EventHandler {

    void visit(KeyMaterialMessage keyMaterialMessage);
}
