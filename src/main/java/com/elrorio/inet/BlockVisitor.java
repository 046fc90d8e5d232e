package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BlockVisitor extends EventHandler {

    void visit(DataBlock dataBlock);
}
