package com.elrorio.inet;

public interface HexDataHandler {
    void handle(HexDataCommand hexDataCommand);
}
