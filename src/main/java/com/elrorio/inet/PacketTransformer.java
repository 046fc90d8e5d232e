package com.elrorio.inet;

public class PacketTransformer {
    public void transform(SymlinkPacket symlinkPacket) {
    }
}
