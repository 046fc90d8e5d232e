package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface LongMessageHandler extends EventHandler {

    void handle(LongValueMessage longValueMessage);
}
