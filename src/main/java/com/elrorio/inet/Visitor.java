package com.elrorio.inet;

public interface Visitor {
    void visit(MultiKeyCommand multiKeyCommand);
}
