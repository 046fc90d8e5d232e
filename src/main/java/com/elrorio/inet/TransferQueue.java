package com.elrorio.inet;

public interface TransferQueue {
    void visit(NameParamEvent nameParamEvent);
}
