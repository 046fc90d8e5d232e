package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileComparator extends EventHandler {

    void onDelay(DelayEvent delayEvent);
}
