package com.elrorio.inet;

import com.elrorio.inet.client.Packet;

/**
 * A packet visitor that answers a rename request with a packet.
 */
public interface RenameVisitor2 {
    Packet visit(RenamePacket packet);
}
