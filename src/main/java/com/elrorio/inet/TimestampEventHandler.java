package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TimestampEventHandler extends EventHandler {

    void onTimestamp(TimestampEvent timestampEvent);
}
