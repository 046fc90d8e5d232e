package com.elrorio.inet;

public interface ChannelPacketVisitor {
    void visit(Object value);

    void visit(long value, Object value2);
}
