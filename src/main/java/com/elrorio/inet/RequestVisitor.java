package com.elrorio.inet;

public interface RequestVisitor {
    void visit(EmptyParamsRequest emptyParamsRequest);
}
