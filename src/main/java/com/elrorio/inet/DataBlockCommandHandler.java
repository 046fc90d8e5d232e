package com.elrorio.inet;

public interface DataBlockCommandHandler {
    void handle(DataBlockCommand dataBlockCommand);
}
