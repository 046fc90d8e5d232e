package com.elrorio.inet;

public interface ValueMessageHandler {
    void handle(ValueMessage valueMessage);
}
