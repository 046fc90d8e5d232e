package com.elrorio.inet;

public class SymlinkEvent {
    public void onPacketMessage(PacketMessage packetMessage) {
    }
}
