package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoPayloadMessageHandler extends EventHandler {

    void handleClearCommandChannel(NoPayloadMessage event);
}
