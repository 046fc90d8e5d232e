package com.elrorio.inet;

public interface ValueParamEventHandler {
    void visit(ValueParamEvent valueParamEvent);
}
