package com.elrorio.inet;

public interface ControlVisitor {
    void visit(Object value);
}
