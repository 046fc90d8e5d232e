package com.elrorio.inet;

public interface PairEventHandler {
    void handle(StringPairMessage stringPairMessage);
}
