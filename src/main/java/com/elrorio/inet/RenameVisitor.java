package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RenameVisitor extends EventHandler {

    void visit(RenameEvent renameEvent);
}
