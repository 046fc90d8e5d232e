package com.elrorio.inet;

public interface NamedEventHandler2 {
    void handle(NamedParamEvent namedParamEvent);
}
