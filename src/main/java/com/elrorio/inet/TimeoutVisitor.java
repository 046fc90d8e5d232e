package com.elrorio.inet;

public interface TimeoutVisitor {
    void visit(TimeoutCommand timeoutCommand);
}
