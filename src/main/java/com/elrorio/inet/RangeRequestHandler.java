package com.elrorio.inet;

public interface RangeRequestHandler {
    void handle(RangeRequest3 rangeRequest3);
}
