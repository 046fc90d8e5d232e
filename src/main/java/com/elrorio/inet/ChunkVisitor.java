package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChunkVisitor extends EventHandler {

    void visit(ChannelChunk channelChunk);
}
