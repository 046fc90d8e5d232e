package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StartEventHandler extends EventHandler {

    void onStart(StartEvent startEvent);
}
