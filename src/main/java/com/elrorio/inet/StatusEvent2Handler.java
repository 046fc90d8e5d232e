package com.elrorio.inet;

public interface StatusEvent2Handler {
    void handle(StatusEvent2 statusEvent2);
}
