package com.elrorio.inet;

public interface PairRequestVisitor {
    void visit(LoginRequest loginRequest);
}
