package com.elrorio.inet;

public interface ValueEventHandler {
    void handle(ValueStringMessage valueStringMessage);
}
