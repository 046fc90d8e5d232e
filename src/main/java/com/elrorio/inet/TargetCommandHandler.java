package com.elrorio.inet;

public interface TargetCommandHandler {
    void handle(TargetCommand targetCommand);
}
