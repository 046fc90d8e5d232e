package com.elrorio.inet;

public interface Startable {
    void handle(RangeRequest2 rangeRequest2);
}
