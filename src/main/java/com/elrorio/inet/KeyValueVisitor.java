package com.elrorio.inet;

public interface KeyValueVisitor {
    void visit(KeyValueCommand keyValueCommand);
}
