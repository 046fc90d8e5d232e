package com.elrorio.inet;

public interface ContextEventHandler {
    void handle(ContextEvent contextEvent);
}
