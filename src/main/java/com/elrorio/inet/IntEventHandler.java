package com.elrorio.inet;

public interface IntEventHandler {
    void handle(IntEvent intEvent);
}
