package com.elrorio.inet;

public interface SessionListener {
    void handle(TextDataCommand textDataCommand);
}
