package com.elrorio.inet;

public interface AddressVisitor {
    void visit(AddressCommand addressCommand);
}
