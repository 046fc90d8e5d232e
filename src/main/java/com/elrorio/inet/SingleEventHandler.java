package com.elrorio.inet;

public interface SingleEventHandler {
    void handle(SingleStringMessage singleStringMessage);
}
