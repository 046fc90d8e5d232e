package com.elrorio.inet;

public interface ChunkVisitor {
    void visit(ChannelChunk channelChunk);
}
