package com.elrorio.inet;

public interface ParamVisitor {
    void visit(ParamCommand paramCommand);
}
