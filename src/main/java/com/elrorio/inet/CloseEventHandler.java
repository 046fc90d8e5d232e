package com.elrorio.inet;

public interface CloseEventHandler {
    void handle(CloseEvent closeEvent);
}
