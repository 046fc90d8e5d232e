package com.elrorio.inet;

public interface RenameVisitor {
    void visit(RenameEvent renameEvent);
}
