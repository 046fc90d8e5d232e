package com.elrorio.inet;

public interface StatusEvent3Handler {
    void handle(StatusEvent3 statusEvent3);
}
