package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventListener extends EventHandler {

    void handle(MessageReceivedEvent event);
}
