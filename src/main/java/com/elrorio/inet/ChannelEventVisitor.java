package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventVisitor extends EventHandler {

    void visit(ChannelIdEvent channelIdEvent);
}
