package com.elrorio.inet;

public interface TextEventHandler {
    void handle(TextEvent textEvent);
}
