package com.elrorio.inet;

public interface RenameVisitor2 {
    void visit(RenamePacket renamePacket);
}
