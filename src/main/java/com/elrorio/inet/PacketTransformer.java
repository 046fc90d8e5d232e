package com.elrorio.inet;

import com.elrorio.inet.client.Packet;

/**
 * A packet visitor that turns a symbolic link request into the packet that answers it.
 */
public interface PacketTransformer {
    Packet transform(SymlinkPacket packet);
}
