package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EventSource extends EventHandler {

    void onStringEvent(StringEvent stringEvent);
}
