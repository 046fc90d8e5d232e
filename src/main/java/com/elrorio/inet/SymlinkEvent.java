package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SymlinkEvent extends EventHandler {

    void onPacketMessage(PacketMessage packetMessage);
}
