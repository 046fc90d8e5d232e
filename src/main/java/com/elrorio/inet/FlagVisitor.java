package com.elrorio.inet;

public interface FlagVisitor {
    void visit(FlagCommand flagCommand);
}
