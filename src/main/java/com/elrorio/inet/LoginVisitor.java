package com.elrorio.inet;

public interface LoginVisitor {
    void visit(LoginEvent loginEvent);
}
