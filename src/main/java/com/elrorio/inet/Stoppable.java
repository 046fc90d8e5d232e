package com.elrorio.inet;

public interface Stoppable {
    void handle(FlaggedDataCommand flaggedDataCommand);
}
