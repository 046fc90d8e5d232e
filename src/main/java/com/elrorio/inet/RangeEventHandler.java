package com.elrorio.inet;

public interface RangeEventHandler {
    void handle(RangeEvent rangeEvent);
}
