package com.elrorio.inet;

public interface PacketVisitor {
    Packet visit(Object value);
}
