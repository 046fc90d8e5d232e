package com.elrorio.inet;

import com.elrorio.inet.client.Packet;

public interface PacketVisitor {
    Packet visit(Object value);
}
