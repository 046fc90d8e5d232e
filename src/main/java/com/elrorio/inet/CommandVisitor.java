package com.elrorio.inet;

public interface CommandVisitor {
    void visit(NoParamsCommand2 noParamsCommand2);
}
