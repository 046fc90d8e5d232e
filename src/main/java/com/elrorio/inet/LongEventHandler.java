package com.elrorio.inet;

public interface LongEventHandler {
    void onLongValueEvent(LongValueEvent longValueEvent);
}
