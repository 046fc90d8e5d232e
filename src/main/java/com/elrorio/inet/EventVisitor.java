package com.elrorio.inet;

public interface EventVisitor {
    void visit(BinaryArgumentCommand binaryArgumentCommand);
}
