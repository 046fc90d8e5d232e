package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PayloadEventHandler extends EventHandler {

    void onPayload(PayloadEvent payloadEvent);
}
