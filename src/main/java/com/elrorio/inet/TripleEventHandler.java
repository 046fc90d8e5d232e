package com.elrorio.inet;

public interface TripleEventHandler {
    void handle(AbstractTripleEvent abstractTripleEvent);
}
