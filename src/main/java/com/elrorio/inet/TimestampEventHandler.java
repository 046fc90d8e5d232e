package com.elrorio.inet;

public interface TimestampEventHandler {
    void onTimestamp(TimestampEvent timestampEvent);
}
