package com.elrorio.inet;

public interface ChannelEventVisitor {
    void visit(ChannelIdEvent channelIdEvent);
}
