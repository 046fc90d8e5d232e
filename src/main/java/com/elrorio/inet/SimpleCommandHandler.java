package com.elrorio.inet;

public interface SimpleCommandHandler {
    void handle(SimpleCommand simpleCommand);
}
