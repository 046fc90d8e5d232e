package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface LongEventHandler extends EventHandler {

    void onLongValueEvent(LongValueEvent longValueEvent);
}
