package com.elrorio.inet;

public interface BlockVisitor {
    void visit(DataBlock dataBlock);
}
