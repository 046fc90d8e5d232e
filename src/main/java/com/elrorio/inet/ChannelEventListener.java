package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventListener extends EventHandler {

    void handle(MessageSentEvent event);
}
