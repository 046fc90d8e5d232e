package com.elrorio.inet;

public interface KeyMessageVisitor {
    void visit(KeyMaterialMessage keyMaterialMessage);
}
