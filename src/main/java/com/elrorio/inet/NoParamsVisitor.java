package com.elrorio.inet;

public interface NoParamsVisitor {
    void visit(NoParamsCommand noParamsCommand);
}
